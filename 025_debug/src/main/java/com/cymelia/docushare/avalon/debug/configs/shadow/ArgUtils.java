package com.cymelia.docushare.avalon.debug.configs.shadow;

/**
 * Query parameter utility methods.
 */
abstract class ArgUtils
{
    /**
     * Determines whether an argument is set
     * @param x Argument to test
     * @return true if x is non-null and not empty
     */
    static boolean isset(String x) { return x != null && !x.isEmpty(); }
    
    /**
     * Determines whether an argument is not set.
     * @param x Argument to test
     * @return true if x is null or empty
     */
    static boolean notset(String x) { return x == null || x.isEmpty(); }
    
    
    /**
     * Returns true if any of the arguments is true.
     * 
     * @param x list of booleans to logically OR together
     * @return true if any of the arguments are true
     */
    static boolean anyof(Boolean... x)
    {
        // Each element is unboxed, so a null Boolean throws NullPointerException. With no
        // arguments the result is false.
        for (boolean b : x)
            if (b) return true;
        return false;
    }
    
    /**
     * Returns true if none of the arguments are true.
     * 
     * @param x list of booleans to logically OR together and negate
     * @return true if none of the arguments are true
     */
    static boolean none(Boolean... x)
    {
        // With no arguments the result is true. A null element throws on unboxing, as in anyof.
        for (boolean b : x)
            if (b) return false;
        return true;
    }
    
    /**
     * Returns true if all of the arguments are true.
     * 
     * @param x list of booleans to AND together
     * @return true if all of the arguments are true
     */
    static boolean allof(Boolean... x)
    {
        // With no arguments the result is true. A null element throws on unboxing.
        for (boolean b : x)
            if (!b) return false;
        return true;
    }
    
    /**
     * Returns true only if one of the arguments is true.
     * 
     * @param x list of booleans to XOR together
     * @return true if exactly one of the arguments are true
     */
    static boolean oneof(Boolean... x)
    {
        // This stops at the second true and returns false without checking the rest. No arguments
        // gives false.
        boolean result = false;
        for (boolean b : x)
            if (b)
                if (result)
                    return false;
                else
                    result = true;
        return result;
    }
    
    /**
     * Returns true if only zero or one of the arguments is true.
     * 
     * @param x list of booleans
     * @return true if zero or one of the arguments are true
     */
    static boolean zerooneof(Boolean... x)
    {
        // This returns false as soon as a second true is seen, so reaching the end means count is
        // 0 or 1 and the final test always passes.
        int count = 0;
        for (boolean b : x)
            if (b)
                if (++count > 1)
                    return false;
        return count < 2;
    }
    
    /**
     * Returns true if any of the strings are set.
     * 
     * @param x list of strings to logically OR together
     * @return true if any of the strings are set
     */
    static boolean anyof(String... x)
    {
        // Both null and the empty string count as unset, but a string of spaces counts as set.
        for (String b : x)
            if (isset(b)) return true;
        return false;
    }
    
    /**
     * Returns true if none of the strings are set.
     * 
     * @param x list of strings to logically OR together and negate
     * @return true if none of the strings are set
     */
    static boolean noneof(String... x)
    {
        for (String b : x)
            if (isset(b)) return false;
        return true;
    }
    
    /**
     * Returns true only if all the strings are set.
     * 
     * @param x list of strings
     * @return true if all of the strings are set
     */
    static boolean allof(String... x)
    {
        for (String b : x)
            if (notset(b)) return false;
        return true;
    }
    
    /**
     * Returns true only if one string is set.
     * 
     * @param x list of strings to XOR together
     * @return true if exactly one of the strings is set
     */
    static boolean oneof(String... x)
    {
        boolean result = false;
        for (String b : x)
            if (isset(b))
                if (result)
                    return false;
                else
                    result = true;
        return result;
    }
    
    /**
     * Returns true if only zero or one of the strings are set.
     * 
     * @param x list of strings
     * @return true if zero or one of the strings are set
     */
    static boolean zerooneof(String... x)
    {
        int count = 0;
        for (String b : x)
            if (isset(b))
                if (++count > 1)
                    return false;
        return count < 2;
    }
}
