/*
 * Identifies a chunk by group and by the 16-fragment block that holds a fragment, so all fragments
 * of one block in one group are equal, hash alike and print the same label.
 */
package game;

public final class ChunkId {

	private final int index;

	private final int blockStart;

	private final String label;

	public ChunkId(int group, int fragment) {
		this.index = group;
		// Rounds the fragment down to the first fragment of its block: 20 gives 17, 16 gives 1, 17
		// gives 17, and 0 gives 1 because integer division truncates -1 / 16 to 0.
		this.blockStart = ((fragment - 1) / 16)
				* 16 + 1;
		// Group 3 with fragment 20 prints as 3-17.
		this.label = group + "-" + this.blockStart;
	}

	public final Kingdom getGroup() {
		return Kingdom.byId(index);
	}

	public final int getIndex() {
		return index;
	}

	public final int getBlockNumber() {
		// Zero-based block number: block start 1 gives 0 and 17 gives 1.
		return (this.blockStart - 1) / 16;
	}

	@Override
	public final int hashCode() {
		final int length = 31;
		int hash = 1;
		hash = length * hash + index;
		hash = length * hash + blockStart;
		return hash;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		ChunkId other = (ChunkId) obj;
		if (this.index != other.index) {
			return false;
		}
		if (this.blockStart != other.blockStart) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		return this.label;
	}

}
