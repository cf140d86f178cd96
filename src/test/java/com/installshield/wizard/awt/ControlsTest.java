/*
 * Checks the AWT controls against sizes measured with a fixed 12-point Dialog font. FlowLabel is
 * tested for wrapping to its parent's width and for taking new text, ISBranding for its preferred
 * size and for what it paints.
 */
package com.installshield.wizard.awt;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ControlsTest {
	private static final Font FONT = new Font("Dialog", Font.PLAIN, 12);
	private static final FontMetrics FM = Toolkit.getDefaultToolkit().getFontMetrics(FONT);

	/**
	 * The label is added to a null-layout parent with a fixed size and font, because it wraps to
	 * its parent's width.
	 */
	private static FlowLabel labelIn(int parentWidth, String text) {
		Panel parent = new Panel(null);
		parent.setFont(FONT);
		parent.setSize(parentWidth, 300);
		FlowLabel label = new FlowLabel(text);
		parent.add(label);
		return label;
	}

	@Test public void flowLabelWrapsToItsParentAndBreaksAtNewlines() {
		String text = "The installer copies the application files to your computer and creates the shortcuts.";
		FlowLabel label = labelIn(200, text);
		Dimension size = label.getPreferredSize();
		assertEquals(200, size.width);
		int lines = size.height / FM.getHeight();
		assertTrue(FM.stringWidth(text) > 200);
		// The line count is derived from the height. Text wider than 200 pixels must take at least
		// its width divided by 200, plus one, lines.
		assertTrue("lines: " + lines, lines >= FM.stringWidth(text) / 200 + 1);
		assertTrue(label.getPaintBounds().width <= 200);

		// A real newline and the two-character sequence backslash-n both break a line, so the text
		// takes three lines.
		assertEquals(3 * FM.getHeight(), labelIn(200, "one\ntwo\\nthree").getPreferredSize().height);
	}

	@Test public void flowLabelSetTextLaysItOutAgain() {
		FlowLabel label = labelIn(200, "The installer copies the application files to your computer.");
		label.getPreferredSize();
		label.setText("Done.");
		// After setText, the paint bounds shrink to the new single line at once.
		assertEquals(FM.stringWidth("Done."), label.getPaintBounds().width);
		assertEquals(FM.getHeight(), label.getPreferredSize().height);
	}

	@Test public void brandingDrawsTheSignatureAndARuleAfterIt() {
		ISBranding branding = new ISBranding("Signature");
		branding.setFont(FONT);
		branding.setForeground(Color.black);
		assertEquals(new Dimension(640, FM.getHeight()), branding.getPreferredSize());
		// Without a signature the preferred size is 600 by 3.
		assertEquals(new Dimension(600, 3), new ISBranding(null).getPreferredSize());

		BufferedImage image = new BufferedImage(640, FM.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 640, FM.getHeight());
		branding.setSize(640, FM.getHeight());
		branding.paint(g);
		int ruleX = FM.stringWidth("Signature") + ISBranding.SPACING + 20;
		assertNotEquals(0xffffff, image.getRGB(ruleX, FM.getHeight() / 2) & 0xffffff);
		boolean inked = false;
		for (int x = 0; x < FM.stringWidth("Signature"); x++) {
			for (int y = 0; y < FM.getHeight(); y++) {
				inked |= (image.getRGB(x, y) & 0xffffff) != 0xffffff;
			}
		}
		assertTrue(inked);
	}
}
