/*
 * Checked exception that bundles an error message, the exception behind it and a numeric category
 * from the CATEGORY constants. Callers build it with all three values and read them back through
 * the getters; the setters can replace any of them later.
 */
package es.galmelix.iboe.exception;

public class BoeException extends Exception
{
    
    private static final long serialVersionUID = -8745792173833090466L;
    
    private String message;
    
    private Exception causeException;
    
    /**
     * Holds one of the CATEGORY constants below, but the constructor and setter accept any int
     * without checking it.
     */
    private int category;
    
    public static final int CATEGORY_NO_NETWORK = 1;
    public static final int CATEGORY_ERROR_DOWNLOADING_CONTENTS = 2;
    public static final int CATEGORY_ERROR_DOWNLOADING_DIARIO = 3;
    public static final int CATEGORY_ERROR_PARSING_DATE = 4;
    public static final int CATEGORY_NO_PDF_READER = 5;
    public static final int CATEGORY_ERROR_DB = 6;
    public static final int CATEGORY_ERROR_CONF = 7;
    public static final int CATEGORY_NO_EPUB_READER = 8;
    public static final int CATEGORY_NO_EPUB_FOUND = 9;
    public static final int CATEGORY_ERROR_NO_BOE_THAT_DAY = 10;
    public static final int CATEGORY_ERROR_PARSING_BOEDATA = 11;
    
    public BoeException(Exception causeException, String message, int category)
    {
        // Neither the message nor the cause goes to the superclass, so both live only in this
        // class's fields and are read through getMessage and getCauseException.
        super();
        this.message = message;
        this.causeException = causeException;
        this.category = category;
    }
    
    public Exception getCauseException()
    {
        return causeException;
    }
    
    public void setCauseException(Exception causeException)
    {
        this.causeException = causeException;
    }
    
    /**
     * Overridden so callers get the stored message rather than the superclass's, which is empty
     * here.
     */
    @Override
    public String getMessage()
    {
        return message;
    }
    
    public void setMessage(String message)
    {
        this.message = message;
    }
    
    public int getCategory()
    {
        return category;
    }
    
    public void setCategory(int category)
    {
        this.category = category;
    }
    
}
