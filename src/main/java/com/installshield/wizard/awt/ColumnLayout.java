package com.installshield.wizard.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Hashtable;

/**
 * Stacks the visible components of a container top to bottom, one a row, in the order they were
 * added, with a gap between rows; each row is placed by its ColumnConstraints.
 */
public class ColumnLayout implements LayoutManager2 {
	/**
	 * Components without ColumnConstraints are stretched to the column's width and stand left.
	 */
	private static final ColumnConstraints DEFAULT=ColumnConstraints.createHorizontalFill();
	private int gap;
	private Hashtable constraints=new Hashtable();
	
	public ColumnLayout(int gap) {
		this.gap=gap;
	}
	
	/**
	 * Null and other constraint objects are ignored, so the component keeps DEFAULT.
	 */
	public void addLayoutComponent(Component comp, Object constraint) {
		if (constraint instanceof ColumnConstraints) {
			constraints.put(comp, constraint);
		}
	}
	
	public void addLayoutComponent(String name, Component comp) {
	}
	
	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}
	
	private ColumnConstraints getConstraints(Component comp) {
		ColumnConstraints c=(ColumnConstraints)constraints.get(comp);
		return c!=null ? c : DEFAULT;
	}
	
	/**
	 * The widest preferred width and the sum of the preferred heights and gaps of the visible
	 * components, plus the container's insets.
	 */
	public Dimension preferredLayoutSize(Container parent) {
		Insets insets=parent.getInsets();
		int width=0;
		int height=0;
		Component[] comps=parent.getComponents();
		for (int i=0; i<comps.length; i++) {
			if (comps[i].isVisible()) {
				Dimension d=comps[i].getPreferredSize();
				width=Math.max(width, d.width);
				// A gap goes before each row once the height is nonzero. Three rows of 20 with a
				// gap of 5 give 70.
				height+=(height>0 ? gap : 0)+d.height;
			}
		}
		return new Dimension(width+insets.left+insets.right, height+insets.top+insets.bottom);
	}
	
	/**
	 * The layout never asks for less than the preferred size.
	 */
	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}
	
	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	
	public float getLayoutAlignmentX(Container parent) {
		return 0.5f;
	}
	
	public float getLayoutAlignmentY(Container parent) {
		return 0.5f;
	}
	
	public void invalidateLayout(Container parent) {
	}
	
	public void layoutContainer(Container parent) {
		Insets insets=parent.getInsets();
		Dimension size=parent.getSize();
		int width=size.width-insets.left-insets.right;
		Component[] comps=parent.getComponents();
		
		// one pass for the preferred sizes, which a FlowLabel computes by laying out its text
		Dimension[] preferred=new Dimension[comps.length];
		// Starting at +gap cancels the gap charged after the last row. An inner height of 100 with
		// two rows of 20 and a gap of 5 leaves 100+5-25-25 = 55.
		int spare=size.height-insets.top-insets.bottom+gap;
		int fills=0;
		for (int i=0; i<comps.length; i++) {
			if (comps[i].isVisible()) {
				preferred[i]=comps[i].getPreferredSize();
				spare-=preferred[i].height+gap;
				if (getConstraints(comps[i]).verticalFill) {
					fills++;
				}
			}
		}
		// When rows overflow, no row shrinks; they run past the bottom.
		spare=Math.max(0, spare);
		
		int y=insets.top;
		for (int i=0; i<comps.length; i++) {
			if (!comps[i].isVisible()) {
				continue;
			}
			ColumnConstraints c=getConstraints(comps[i]);
			Dimension d=preferred[i];
			// A component that is not stretched keeps its preferred width, cut to the column
			// width.
			int w=c.horizontalFill ? width : Math.min(d.width, width);
			int h=d.height;
			if (c.verticalFill) {
				// fills is at least 1 here, since this row was counted. The remainder is left at
				// the bottom: 55 over 2 fills gives 27 each, and 1 is unused.
				h+=spare/fills;
			}
			int x=insets.left;
			if (c.alignment==ColumnConstraints.CENTER) {
				x+=(width-w)/2;
			} else if (c.alignment==ColumnConstraints.RIGHT) {
				x+=width-w;
			}
			comps[i].setBounds(x, y, w, h);
			y+=h+gap;
		}
	}
}
