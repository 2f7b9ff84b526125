/*
 * Records a view's scroll offsets, size and each node's connection data so they can be put back
 * later; nodes are matched by key, so a rebuilt layout with new node objects can still be
 * restored.
 */
package app.layout;

import java.util.ArrayList;

public class ViewSnapshot {
	private ArrayList<ChildSnapshot> children = new ArrayList<ChildSnapshot>();
	private int scrollX;
	private int scrollY;
	private int width;
	private int height;

	public ViewSnapshot(LayoutView view) {
		this.scrollX = view.getScrollX();
		this.scrollY = view.getScrollY();
		this.width = view.getWidth();
		this.height = view.getHeight();

		// The child list is fixed here; captureFrom refreshes these entries but never adds nodes
		// that appear later.
		ArrayList<LayoutNode> children = view.getNodes();
		int l = children.size();
		for (int i=0; i<l; i++) {
			LayoutNode child = children.get(i);
			this.children.add(new ChildSnapshot(child));
		}
	}

	public void applyTo(LayoutView view) {
		view.setScrollX(this.scrollX);
		view.setScrollY(this.scrollY);
		view.setWidth(this.width);
		view.setHeight(this.height);

		int l = this.children.size();
		for (int i=0; i<l; i++) {
			ChildSnapshot cs = this.children.get(i);
			cs.applyTo(view);
		}
	}

	public void captureFrom(LayoutView view) {
		this.scrollX = view.getScrollX();
		this.scrollY = view.getScrollY();
		this.width = view.getWidth();
		this.height = view.getHeight();

		int l = this.children.size();
		for (int i=0; i<l; i++) {
			ChildSnapshot cs = this.children.get(i);
			cs.captureFrom(view);
		}
	}
	/**
	 * Used to save children layout info and restore it.
	 */
	static class ChildSnapshot {

		private LayoutNode node;
		private LayoutNode peer;
		private int index;
		private LayoutNode.Strength strength;
		private int flags;

		public ChildSnapshot(LayoutNode child) {
			this.node = child;
			this.peer = child.getPeer();
			this.index = child.getIndex();
			this.strength = child.getStrength();
			this.flags = child.getFlags();
		}

		public void applyTo(LayoutView view) {
			LayoutNode node = view.findNode(this.node.getKey());
			// Nodes with no match by key in the target view are skipped.
			if (node != null) {
				node.connect(this.peer, this.index, this.strength, this.flags);
			}
		}

		public void captureFrom(LayoutView view) {
			LayoutNode newId = view.findNode(this.node.getKey());
			// When the key is gone, the entry resets to no peer, index 0, STRONG strength and no
			// flags, but keeps the old node so its key is still looked up next time.
			if (newId!= null) {
				node = newId;
				peer = newId.getPeer();
				index = newId.getIndex();
				strength = newId.getStrength();
				flags = newId.getFlags();
			} else {
				peer = null;
				index = 0;
				strength = LayoutNode.Strength.STRONG;
				flags = 0;
			}

		}
	}
}
