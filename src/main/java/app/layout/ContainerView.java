/*
 * A layout view that owns an ordered list of children, sizes, lays out and draws them, and keeps
 * their parent links in step for upward walks.
 */
package app.layout;

import pool.InputScreen;

import java.util.ArrayList;

public class ContainerView extends LayoutView {
	protected ArrayList<LayoutView> children = new ArrayList<LayoutView>();

	@Override
	public void layoutChildren() {

		super.layoutChildren();

		if (this.children == null) return;

		int l = this.children.size();

		for (int i=0; i < l; i++) {

			LayoutView view = this.children.get(i);
			view.resize(this.getInnerWidth(), this.getInnerHeight());

			// A RootView child is resized but not laid out here; layoutRecursive reaches it
			// instead.
			if (!(view instanceof RootView)) view.layoutChildren();

		}
	}

	/**
	 * Re-adding a child to its current parent moves it to the end: [a, b] becomes [a, b, a], then
	 * removeChild drops the first a, leaving [b, a]. An existing parent must be a ContainerView.
	 */
	public void addChild(LayoutView view) {
		this.children.add(view);

		// if view has parent, then remove itself from parent's children
		if (view.getParent() != null) {
			((ContainerView) view.getParent()).removeChild(view);
		}

		view.setParent(this); // so that we can recursively iterate up
	}

	public RootView findRootGroup() {
		LayoutView parent = this.getParent();
		RootView rg = null;

		if (this instanceof RootView) {
			rg = (RootView) this;
		}

		// Keeps the last RootView met on the way up, so the outermost wins; null if neither this
		// nor any ancestor is one.
		while (parent != null) {

			LayoutView nextParent = parent.getParent();

			if (parent instanceof RootView) rg = (RootView) parent;
			parent = nextParent;
		}
		return rg;
	}

	public void layoutRecursive() {

		this.layoutChildren();

		if (this.children == null) return;

		int l = this.children.size();

		for (int i=0; i < l; i++) {
			LayoutView view = this.children.get(i);
			if (view instanceof ContainerView) {
				((ContainerView) view).layoutRecursive();
			}
		}
	}

	public void removeChild(LayoutView view) {
		this.children.remove(view);
		view.setParent(null);
	}

	@Override
	public void detachAll() {
		// Only this list is emptied; the dropped views keep their parent links.
		this.children.clear();
		super.detachAll();
	}

	@Override
	public void draw(InputScreen screen) {
		super.draw(screen);

		int l = this.children.size();

		for (int i=0; i<l; i++) {
			LayoutView child = this.children.get(i);
			child.draw(screen);
		}
	}

	@Override
	public void resize(int w, int h) {
		super.resize(w,h);
		int l  = this.children.size();

		for (int i=0; i<l; i++) {
			// Children get the outer size here but the inner size in layoutChildren, so a later
			// layout pass replaces these.
			this.children.get(i).resize(this.getOuterWidth(),this.getOuterHeight());
		}
	}

	public void clearChildren() {
		this.children.clear();
	}
}
