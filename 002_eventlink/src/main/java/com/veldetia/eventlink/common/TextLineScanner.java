/*
 * Splits a string into lines, accepting \n, \r or \r\n as the end of a line, with a cursor that
 * can be read and set.
 */
package com.veldetia.eventlink.common;

public class TextLineScanner implements LineScanner {

    private int pos = 0;
    private String text = "";
    private int len = 0;
    
    public TextLineScanner() { }
    
    public TextLineScanner(String text) {
        setText(text);
    }
    
    public void setText(String text) {
        this.pos = 0;
        // Null is treated as empty text, so hasNext is false at once.
        this.text = (text == null) ? "" : text;
        this.len = this.text.length();
    }
    
    @Override
    public boolean hasNext() {
        return pos < len;
    }

    @Override
    public String next() {
        int startPos = pos;
        // a last line without a terminator runs to the end of the text
        int endPos = len;
        
        while (pos < len) {
            char ch = text.charAt(pos++);
            if (ch == '\r' || ch ==  '\n') {
                endPos = pos - 1;
                // Example: for "a\r\nb" the first call returns "a" and moves pos to 3, so the \n
                // is not read as an empty line.
                if (ch == '\r' && pos < len && text.charAt(pos) ==  '\n') {
                    ++pos;
                }
                break;
            }
        }
        return text.substring(startPos, endPos);
    }

    @Override
    public int getPos() {
        return pos;
    }

    @Override
    public void setPos(int pos) {
        // The value is not range-checked: a position past the end makes hasNext false, and a
        // negative one makes next throw.
        this.pos = pos;
    }
    
}
