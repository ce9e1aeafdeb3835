/*
 * Three outcomes of a yes/no prompt: not shown yet, answered yes, or answered no.
 */
package game;

public enum ClickState {
	
	NOT_YET_SHOWN, CLICKED_YES, CLICKED_NO;
			
}
