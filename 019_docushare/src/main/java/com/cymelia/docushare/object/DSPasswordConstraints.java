package com.cymelia.docushare.object;

/**
 * Password constraints of a site.
 *
 */
public interface DSPasswordConstraints {
    
    /**
     * Get the password restriction on minimum length
     * @return the minimum password length 
     */
    public int getMinimumPasswordLength ( );

    /**
     * Get the password restriction "must contain alpha characters", e.g. "a-z"  
     * @return the "must contain alpha" setting
     */
    public boolean getMustContainAlpha ( );

    /**
     * Get the password restriction "must contain numeric characters", e.g. "0-9"  
     * @return the "must contain numeric" setting
     */
    public boolean getMustContainNumeric ( );

    /**
     * Get the password restriction "must contain punctuation", e.g. ".,?!" etc.  
     * @return the "must contain punctuation" setting
     */
    public boolean getMustContainPunctuation ( );

    /**
     * Get the password restriction "must contain mixed case", i.e. a combination of upper and lower case characters.  
     * @return the "must contain mixed case" setting
     */
    public boolean getMustContainMixedCase ( );

    /**
     * Get the password restriction "may reuse current password", i.e. is the old password value allowed during change.  
     * @return the "may reuse current password" setting
     */
    public boolean getMayReuseCurrentPassword ( );

    /**
     * Get the password restriction "may use username variants".  
     * @return the "may use username variants" setting
     */
    public boolean getMayUseUsernameVariants ( );

}
