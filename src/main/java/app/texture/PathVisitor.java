/*
 * Walks a list of PathEntry items as a BudgetedTask, fetching one image per entry through the
 * TexturePackManager; every item reports true.
 */
package app.texture;

import app.util.BudgetedTask;

import java.io.IOException;
import java.util.List;

final class PathVisitor extends BudgetedTask {
	
	private TexturePackManager manager;

	PathVisitor(TexturePackManager manager, List entries,List weights) {
		super(entries,weights);
		this.manager = manager;
	}

	@Override
	public boolean processItem(Object obj, double budget) throws IOException {
		// loads the first image of the entry's pack, which loads the whole pack
		PathEntry entry = (PathEntry) obj;
		// Requires a non-empty imagePaths; the name is dir, a slash, then the first path.
		String name = entry.dir + "/" + entry.imagePaths.get(0);
		this.manager.getImage(name);
		return true;
	}
}
