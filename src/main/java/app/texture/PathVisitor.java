package app.texture;

import app.util.BudgetedTask;

import java.io.IOException;
import java.util.List;

final class PathVisitor extends BudgetedTask {
	
	private TexturePackManager sink;

	PathVisitor(TexturePackManager sink, List items,List pathEntries) {
		super(items,pathEntries);
		this.sink = sink;
	}

	@Override
	public boolean processItem(Object obj, double debugcost) throws IOException {
		// loads the first image of the entry's pack, which loads the whole pack
		PathEntry entry = (PathEntry) obj;
		String name = entry.dir + "/" + entry.imagePaths.get(0);
		this.sink.getImage(name);
		return true;
	}
}
