package com.installshield.wizard.awt;

/**
 * Tells a ColumnLayout how to place one component in its row.
 */
public class ColumnConstraints {
	/**
	 * Values for alignment, which ColumnLayout compares against.
	 */
	static final int LEFT=0;
	static final int CENTER=1;
	static final int RIGHT=2;
	
	int alignment=LEFT;///< where a component narrower than the column stands.
	boolean horizontalFill=false;///< true stretches the component to the column's width.
	boolean verticalFill=false;///< true gives the component a share of the column's spare height.
	
	/**
	 * Instances come only from the factory methods. With horizontalFill the component spans the
	 * column, so alignment has no effect.
	 */
	private ColumnConstraints(int alignment, boolean horizontalFill, boolean verticalFill) {
		this.alignment=alignment;
		this.horizontalFill=horizontalFill;
		this.verticalFill=verticalFill;
	}
	
	public static ColumnConstraints createHorizontalFill() {
		return new ColumnConstraints(LEFT, true, false);
	}
	
	public static ColumnConstraints createVerticalFill() {
		return new ColumnConstraints(LEFT, false, true);
	}
	
	public static ColumnConstraints createCenterAlign() {
		return new ColumnConstraints(CENTER, false, false);
	}
	
	public static ColumnConstraints createRightAlign() {
		return new ColumnConstraints(RIGHT, false, false);
	}
}
