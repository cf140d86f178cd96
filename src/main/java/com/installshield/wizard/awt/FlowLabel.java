/*
 * Wraps a text label to the component's current width and draws it line by line on an AWT canvas.
 * createTextVector first splits the raw text into string runs and Integer break markers.
 * createPaintVector then packs those tokens into lines that fit the width, each line a Vector of
 * strings and markers, breaking at word boundaries found by getNextWordIndex. paintImpl draws or
 * only measures those lines, rebuilding them whenever the width differs from the one they were
 * built for. getPreferredSize sizes the label to its parent's width and to the number of lines.
 */
package com.installshield.wizard.awt;

import java.awt.Canvas;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.text.BreakIterator;
import java.util.Enumeration;
import java.util.Vector;

public class FlowLabel
	extends Canvas
{
	private String labelText = "";
	/**
	 * Tokens of labelText: the strings between breaks, plus an Integer(attrBreak) marker for each
	 * newline; rebuilt by the String constructor and by setText.
	 */
	private Vector textVector = new Vector();
	/**
	 * Flag bit tested on Integer tokens; a marker whose value has this bit set ends the current
	 * line.
	 */
	private static int attrBreak = 0x0020;
	private static Font getNewFontNonTtFont = null;
	/**
	 * Size whose width the current paintVector was wrapped for; paintImpl compares only the width
	 * to decide whether to rewrap.
	 */
	private transient Dimension currentSize = new Dimension(0, 0);
	/**
	 * Explicit override for getMinimumSize; while it is null the preferred size is used.
	 */
	private transient Dimension minimumSize = null;
	/**
	 * Wrapped lines, each a Vector holding the strings and markers drawn on that line.
	 */
	private transient Vector paintVector = new Vector();
	private int horizontalMargin = 0;
	private int verticalMargin = 0;

/**
 * Lays out and draws the text; with a null graphics it only measures.
 * @param g java.awt.Graphics
 */
private Dimension paintImpl(Graphics g) {

	int maxX = 0;
	int maxY = 0;
	
	Dimension size = getSize();
	if (g != null) {
		g.setClip(0,0,size.width, size.height);
	}
		
	// Rewrap only when the width has changed, so repaints at the same width reuse the line list; a
	// change in height alone keeps it.
	if (this.currentSize.width != size.width) {
		this.paintVector = createPaintVector();
		this.currentSize = size;
	}
	
	Font currentFont = getFont();
	FontMetrics fm = this.getToolkit().getFontMetrics(currentFont);
	if (g != null) {
		g.setFont(currentFont);
	}
	
	int x = this.horizontalMargin;
	// y is a baseline, so the first line sits one maximum ascent below the top margin.
	int y = fm.getMaxAscent() + this.verticalMargin;
	for (int index = 0; index < this.paintVector.size(); index++) {
		Vector lineVector = (Vector)this.paintVector.elementAt(index);
		for (int lineIndex = 0; lineIndex < lineVector.size(); lineIndex++) {
				Object obj = lineVector.elementAt(lineIndex);
				// An Integer marker reapplies the current font before the strings after it are
				// drawn.
				if (obj instanceof Integer) {
					fm = this.getToolkit().getFontMetrics(currentFont);
					if (g != null) {
						g.setFont(currentFont);
					}
				}
				if (obj instanceof String) {
		 			try {
						if (g != null) {
		 					g.drawString((String)obj, x, y);
						}
	 					x = x + fm.stringWidth((String)obj);
	 					maxX = Math.max(x, maxX);
		 			} catch (Exception e) {
		 				repaint();
		 			}
				}
		}
		x = this.horizontalMargin;
		// After each line y moves down one font height, so maxY ends at the baseline below the
		// last line; with ascent 12, height 15 and no margin, two lines give 12, 27, 42 and a
		// measured height of 42.
		y = y + fm.getHeight();
		maxY = Math.max(y, maxY);
	}
	
	return new Dimension(maxX, maxY);
}

/**
 * @return int
 * @param s java.lang.String
 * @param index int
 */
private int skipWhitespace(String s, int index) {

	int currentIndex = index;
	while (currentIndex < s.length() && Character.isWhitespace(s.charAt(currentIndex))) {
		currentIndex++;
	}
	
	return currentIndex;
}
public void setHgap(int hgap){
	this.horizontalMargin = hgap;
}
public void setVgap(int vgap){
	this.verticalMargin = vgap;
}
public FlowLabel() {
	super();
}
/**
 * @param text java.lang.String
 */
public FlowLabel(String text) {
	super();
	this.labelText = text;
	this.textVector = createTextVector();
}
/**
 * @param g java.awt.Graphics
 */
public void paint(Graphics g) {
	paintImpl(g);
}
/**
 * Greedily packs textVector into lines no wider than the component width. A string is extended
 * word by word while its width plus the width already used on the line stays below the limit. If
 * the whole string fits, it is appended and the line stays open for the next token; otherwise the
 * part that fits closes the line and the rest starts a new one. On any exception the cached size
 * is cleared, a repaint is requested and the lines built so far are returned.
 */
private Vector createPaintVector() {
	
	Vector paintVector = new Vector();
	
	try {
		int widthConstraint = this.getSize().width;
		int currentWidth = 0;
		Vector lineVector = new Vector();
		String currentLine = new String();
		Enumeration textObjects = null;
		int begin = 0;
		int end = 0;
		int testEnd = 0;
		int wordCount = 0;
	
		Font currentFont = getFont();
	
		FontMetrics fm = this.getToolkit().getFontMetrics(currentFont);
		
		// Adjust the size a bit if on AIX.
		if(System.getProperty("os.name").indexOf("aix") != -1 || System.getProperty("os.name").indexOf("AIX") != -1){
			// On AIX two maximum character advances are taken off the width, leaving room before
			// the right edge.
			widthConstraint = widthConstraint - (2 * fm.getMaxAdvance());
		}
		
		// Only taking the enumeration is guarded; the iteration itself runs outside the lock.
		synchronized(this.textVector) {
			textObjects = this.textVector.elements();
		}
		
		while (textObjects.hasMoreElements()) {
			Object textObject = textObjects.nextElement();
		
			if (textObject instanceof Integer) {
				int newAttribute = ((Integer)textObject).intValue();
			
				// A break closes the current line even when it is empty, so consecutive breaks
				// yield blank lines.
				if ((newAttribute & attrBreak) != 0) {
				
					// finish the current line
					paintVector.addElement(lineVector);
					lineVector = new Vector();
				
					// prep for the next
					begin = end;
					wordCount = 0;
					currentWidth = 0;
				}
			
				fm = this.getToolkit().getFontMetrics(currentFont);
			
				// The marker is stored at the start of the new line, so paintImpl meets it before
				// that line's strings.
				lineVector.addElement(textObject);
				continue;
			}
				
			// it's a string
			currentLine = (String)textObject;
			begin = 0;
			end = 0;
	
			while (end < currentLine.length()) {
				// At the start of a line leading whitespace is skipped and the first word is taken
				// before any width test.
				if (wordCount == 0) {
					begin = this.skipWhitespace(currentLine, begin);
					end = this.getNextWordIndex(currentLine, end);
					wordCount++;
				}
			
				testEnd = getNextWordIndex(currentLine, end);
				// testEnd can run past the string's length once end is at the end; the first
				// condition stops the loop there.
				while (testEnd <= currentLine.length() && fm.stringWidth(currentLine.substring(begin, testEnd)) + currentWidth < widthConstraint) {
					end = testEnd;
					testEnd = getNextWordIndex(currentLine, end);
					wordCount++;
				}
	
				// The whole remainder fitted: append it and keep the line open, carrying its width
				// in currentWidth for the next token.
				if (end >= currentLine.length()) {
					currentWidth = currentWidth + fm.stringWidth(currentLine.substring(begin, end));
		 			lineVector.addElement(currentLine.substring(begin, end));
				}
				else {
					// finish the current line
					String substr = currentLine.substring(begin, end);
					int totalWidth = currentWidth + fm.stringWidth(substr);
					// The word-boundary end can still be too wide, since a line's first word is
					// taken untested, so it is shortened one character at a time until it fits.
					while (totalWidth > widthConstraint) {
						end--;
						substr = currentLine.substring(begin, end);
						totalWidth = currentWidth + fm.stringWidth(substr);
					}
				
					lineVector.addElement(currentLine.substring(begin, end));
	
					paintVector.addElement(lineVector);
					lineVector = new Vector();
		
					// prep for the next
					begin = end;
					wordCount = 0;
					currentWidth = 0;
				}
			}
		}
	
		// Keep a final line that no break or overflow closed.
		if (lineVector.size() > 0) {
			paintVector.addElement(lineVector);
		}
	
		return paintVector;
	}
	
	catch (Exception e) {
		// Clearing the cached size makes the next paintImpl see a width change and rewrap.
		this.currentSize = new Dimension(0, 0);
		repaint();
	}
	return paintVector;
	
}

/**
 * Scans labelText once, collecting characters into runs and emitting a break marker for each real
 * newline or backslash-n pair. For "ab", a real newline and "cd", it yields "ab", the marker and
 * "cd". Empty runs are not stored, so empty text gives an empty vector.
 */
private Vector createTextVector() {
	Vector textVector = new Vector();
	
	int currentPosition = 0;
	StringBuffer text = new StringBuffer();
	
	while (currentPosition < labelText.length()) {
		if (labelText.charAt(currentPosition) == '\n') {
			if (text.length() > 0) {
				textVector.addElement(text.toString());
				text = new StringBuffer();
			}
			textVector.addElement(new Integer(attrBreak));
			currentPosition++;
			continue;
		}

		// A backslash followed by n becomes a break; any other backslash, including one followed
		// by another backslash, is kept as an ordinary character.
		if (labelText.charAt(currentPosition) == '\\' && currentPosition + 1 < labelText.length() && labelText.charAt(currentPosition + 1) != '\\') {
			currentPosition++;
			// Check for newline
			if (labelText.charAt(currentPosition) == 'n') {
				if (text.length() > 0) {
					textVector.addElement(text.toString());
					text = new StringBuffer();
				}
				textVector.addElement(new Integer(attrBreak));
				currentPosition++;
				continue;
			}
			// Not a newline escape: step back so the backslash itself is appended below.
			currentPosition--;
		}
		
		if (currentPosition < labelText.length()) {
			text.append(labelText.charAt(currentPosition));
			currentPosition++;
		}
	}

	if (text.length() > 0) {
		textVector.addElement(text.toString());
	}
	
	return textVector;
}
/**
 * @return java.awt.Dimension
 */
public Dimension getPreferredSize() {
	// Requires a parent, whose size gives the width to wrap to.
	Container parent = this.getParent();
	Dimension parentSize = parent.getSize();
	Dimension componentSize = new Dimension(1, 1);
	// An unsized parent (width 0) is treated as 400 by 200.
	if (parentSize.width == 0) {
		parentSize = new Dimension(400, 200);
	}
	
	Insets insets = parent.getInsets();
			
	try {
		FontMetrics fm = this.getToolkit().getFontMetrics(this.getFont());
		componentSize = new Dimension(parentSize.width - insets.right - insets.left, parentSize.height - insets.top - insets.bottom);
		// The label resizes itself to the parent's inner area before wrapping, because
		// createPaintVector reads getSize.
		this.setSize(componentSize);
		this.paintVector = createPaintVector();
		// Height is one font height per wrapped line plus the vertical margin above and below;
		// three lines of height 15 with a gap of 5 give 55.
		componentSize.height = this.verticalMargin*2 + fm.getHeight() * this.paintVector.size();
		this.currentSize = componentSize;
	} catch (Error e) { }
	return componentSize;
}
/**
 * @return java.awt.Dimension
 */
public Dimension getMinimumSize() {
	// Falls back to the preferred size, which also resizes and rewraps the label.
	if (this.minimumSize == null) {
		return getPreferredSize();
	}
	return this.minimumSize;
}
/**
 * @param dim java.awt.Dimension
 */
public void setMinimumSize(Dimension dim) {
	this.minimumSize = dim;
}
/**
 * @return java.awt.Dimension
 */
public Dimension getPaintBounds() {
	// Measures without drawing: the right end of the widest line and the baseline below the last
	// line.
	return paintImpl(null);
}
/**
 * @return int
 * @param input String
 * @param offset int
 */
private int getNextWordIndex(String input, int offset) {
	// Returns the absolute index of the next line-break opportunity after offset, past any
	// whitespace that follows offset. When nothing but whitespace remains, the result is at least
	// the string length. A boundary right after a period counts only if the sentence iterator also
	// finds a sentence boundary there; otherwise the search goes on past it, so a period inside a
	// sentence does not end a wrapped segment.
	int index = offset;
	
	++index;
	while (index < input.length() && Character.isWhitespace(input.charAt(index))) {
		index++;
	}
	
	if (index < input.length()) {
		// The line iterator runs on the remainder, so its first boundary is an offset relative to
		// index.
		BreakIterator boundary = BreakIterator.getLineInstance();
		boundary.setText(input.substring(index, input.length()));
		int counter = boundary.first();
		counter = boundary.next();
		if (counter != BreakIterator.DONE) {
			if (input.charAt(counter + index - 1) == '.') {
				// Check to see if the word breaks on a sentence, if not, try again.
				BreakIterator sentenceIterator = BreakIterator.getSentenceInstance();
				sentenceIterator.setText(input);
				int first = sentenceIterator.first();
				while (first != BreakIterator.DONE && first < counter + index) {
					first = sentenceIterator.next();
				}
				if (first != counter + index) {
					return getNextWordIndex(input, counter + index);
				}
			}
			index = counter + index;
		}
	}

	return index;
}
/**
 * @param text java.lang.String
 */
public void setText(String text) {
	labelText = text;
	this.textVector = createTextVector();
	
	Dimension currentSize = getSize();
	// Rewrap now only if the label has already been given a size.
	if (currentSize.width > 0 || currentSize.height > 0) {
		paintVector = createPaintVector();
	}
	if (this.isShowing()) {
		invalidate();
		repaint();
	}
}
/**
 * @return java.lang.String
 */
public String getText() {
	return labelText;
}
}
