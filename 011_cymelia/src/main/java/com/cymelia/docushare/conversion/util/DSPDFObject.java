package com.cymelia.docushare.conversion.util;

/******************************************************************************
 * The DSPDFObject class holds one item placed on a PDF page: an object,
 * a line or a piece of text.
 */
public class DSPDFObject 
{
    private float x = 0;
    private float y = 0;
    private Object obj = null;
    /**
     * Set only by the line constructor, so it is null for images and text.
     */
    private float[] posi = null;
    private float gray = 0;
    private String text = null;
    private String name = null;
    private float size = 8;
    private float charSpace = 0;
    private String superS = null;
    private float width = 0;
    private float height = 0;
    private float imgwidth = 0;
    private float imgheight = 0;

    /**
     * Index in posi holding the line format value; index 4 holds the line width.
     */
    public static int FORMATPOSI = 5;
    public static int LINEW = 4;

    /**
     * DSPDFObject constructor
     *
     * @param float x x position value
     * @param float y y position value
     * @param Object the object for the image
     */
    public DSPDFObject(float x, float y, Object obj)
    {
        this.x = x;
        this.y = y;
	this.obj = obj;
    }

    /**
     * DSPDFObject constructor
     *
     * @param float x x position value
     * @param float y y position value
     * @param String the font
     * @param Object the object for the image
     */
    public DSPDFObject(float x, float y,String n,Object obj)
    {
        this.x = x;
        this.y = y;
	this.obj = obj;
	name = n;
    }

    /**
     * DSPDFObject constructor
     *
     * @param float x x position value
     * @param float y y position value
     * @param Object the object for the image
     */
    public DSPDFObject(float x, float y, float w, float h, Object obj)
    {
        this.x = x;
        this.y = y;
	imgwidth = w;
	imgheight = h;
	this.obj = obj;
    }

    /**
     * DSPDFObject constructor for a line from (x, y) to (x1, y1)
     * 
     */
    public DSPDFObject(float x, float y, float x1, float y1, float w, float gray,float format)
    {
	// Six slots: x, y, x1, y1, width, format.
	posi = new float[6];
	posi[0] = x;
        posi[1] = y;
	posi[2] = x1;
        posi[3] = y1;
	posi[4] = w;
	posi[FORMATPOSI] = format;
	this.gray = gray;
    }

    /**
     * DSPDFObject constructor
     *
     * @param float x x position value
     * @param float y y position value
     * @param float gray the font gray level
     * @param String Text the string content
     * @param String the font
     * @param float size the font size
     */
    public DSPDFObject(float x, float y, float w, float h, String text,String name,float size, float gray,String superScript, float cs,String encoding)
    {
        this.x = x;
        this.y = y;
	width = w;
	height = h;
	this.gray = gray;
	// Throws NullPointerException when name is null.
	this.name = new String(name);
	this.size = size;
	if ( superScript != null ) superS = new String(superScript);
	charSpace = cs;
	// The text is kept as given: DSPDFPage escapes the delimiters of the PDF literal when it
	// writes the text, in the encoding it writes.
	this.text = text;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public Object getObj() { return obj; }
    public void setX(float x) { this.x = x; }
    public void setY(float y) { this.y = y; }
    public String getText() { return text; }
    public String getName() { return name; }
    public float getGray() { return gray; }
    public float[] getPosi() { return posi; }
    public float getSize() { return size; }
    public float getImageWidth() { return imgwidth; }
    public float getImageHeight() { return imgheight; }
    public float getCharSpace() { return charSpace; }
    public String superScript() { return superS; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
}
