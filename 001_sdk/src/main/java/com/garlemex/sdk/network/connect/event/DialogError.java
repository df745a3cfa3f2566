package com.garlemex.sdk.network.connect.event;

/**
 * This exception is thrown when a Deezer dialog fails to load a Web page.
 *
 */
public final class DialogError extends Exception
{
    
    /** The error code. */
    private final int errorCode;
    
    /** The URL of the Web page that caused the error. */
    private final String failingUrl;


    
    /**
     * Creates a new <code>DialogError</code> instance.
     *
     * @param message a detailed message about the error
     * @param theErrorCode the error code
     * @param theFailingUrl the URL of the Web page that caused the error.
     */
    public DialogError(final String message, final int theErrorCode, final String theFailingUrl)
    {
        // Both fields are final and set only here, so an instance always reports the code and URL
        // it was built with. A null URL is kept as null.
        super(message);
        this.errorCode = theErrorCode;
        this.failingUrl = theFailingUrl;
    }

    /**
     * Gets the error code.
     * 
     * @return the error code
     */
    public final int getErrorCode()
    {
        return this.errorCode;
    }

    /**
     * Gets the URL of the Web page that caused the error.
     * 
     * @return the URL of the Web page that caused the error.
     */
    public final String getFailingUrl()
    {
        return this.failingUrl;
    }
}
