/*
 * Writes messages to the Android log and adds the name and source location of the method that
 * asked for the log line, taken from the current thread's stack. showLog picks the log level by
 * number and uses the caller's simple class name as its tag. The v, d, i, w and e methods keep the
 * tag they are given. Every method reads the stack through the same helper at the same call depth,
 * because the helper takes a fixed frame index.
 */
package com.weldanor.chiesi.utils;

import android.util.Log;

public class LoggerUtils {
	/**
	 * Public and mutable. When it is false, every method prints nothing, but each call still walks
	 * the stack first.
	 */
	public static boolean DEBUG = true;
  
    // 1 VERBOSE, 2 DEBUG, 3 INFO, 4 WARN, 5 ERROR
    public static void showLog(int type, String info)  
    {  
        // The stack is read directly from here, so the frame depth matches the one the helper
        // expects. Calling showLog through another wrapper method would shift the reported
        // location by one frame.
        String[] infos = getAutoJumpLogInfos();  
        // A type outside 1 to 5 falls through every case, so nothing is logged.
        switch (type)  
        {  
            case 1:  
            	if (DEBUG)
                Log.v(infos[0], info + " : " + infos[1] + infos[2]);  
                break;  
            case 2:  
            	if (DEBUG)
                Log.d(infos[0], info + " : " + infos[1] + infos[2]);  
                break;  
            case 3:  
            	if (DEBUG)
                Log.i(infos[0], info + " : " + infos[1] + infos[2]);  
                break;  
            case 4:  
            	if (DEBUG)
                Log.w(infos[0], info + " : " + infos[1] + infos[2]);  
                break;  
            case 5:  
            	if (DEBUG)
                Log.e(infos[0], info + " : " + infos[1] + infos[2]);  
                break;  
        }  
    }  
  
    /**
     * Uses the caller's tag and appends the method name and file location, for example "loaded :
     * onCreate() at (com.x.Foo.java:42)".
     */
    public static void v(String tag , String value)  
    {  
        String[] infos = getAutoJumpLogInfos();  
        if (DEBUG) {
		Log.v(tag, value + " : " + infos[1] + infos[2]);  
        }
    }  
  
    public static void d(String tag , String value)  
    {  
        String[] infos = getAutoJumpLogInfos();  
        if (DEBUG) {
		Log.d(tag, value + " : " + infos[1] + infos[2]);  
        }
    }  
  
    public static void i(String tag , String value)  
    {  
        String[] infos = getAutoJumpLogInfos();  
        if (DEBUG) {
		Log.i(tag, value + " : " + infos[1] + infos[2]);  
        }
    }  
  
    public static void w(String tag , String value)  
    {  
        String[] infos = getAutoJumpLogInfos();  
        if (DEBUG) {
		Log.w(tag, value + " : " + infos[1] + infos[2]);  
        }
    }  
  
    public static void e(String tag , String value)  
    {  
        String[] infos = getAutoJumpLogInfos();  
        if (DEBUG) {
		Log.e(tag, value + " : " + infos[1] + infos[2]);  
        }
    }  
  
    /** 
     * Get the methodName,class_name,line_num of the caller's caller  
     *  
     * @return String[] values<br> 
     *         values[0] = TAG    className of the method caller <br> 
     *         values[1] = methodName() <br> 
     *         values[2] = " at (class_name.java:line_num)" <br> 
     */  
    private static String[] getAutoJumpLogInfos()  
    {  
        String[] infos = new String[] { "", "", "" };  
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();  

        // With fewer than five frames, an error is logged under a separate tag and the three empty
        // strings are returned. The log line then shows only the message and " : ".
        if (stacks.length < 5)  
        {  
           Log.e("MyLogger", "Stack is too shallow!!!");  
             
        } else  
        {  
            // The name after the last dot is kept, so "com.a.b.Foo" becomes "Foo". A name without
            // a dot gives lastIndexOf -1, then 0, and the whole name is kept.
            infos[0] = stacks[4].getClassName().substring(  
                    stacks[4].getClassName().lastIndexOf(".") + 1);  

            // Index 4 is a fixed depth that the Javadoc describes as the caller's caller. Adding
            // or removing a layer between the public method and this helper changes which frame is
            // read.
            infos[1] = stacks[4].getMethodName() + "()";  
            infos[2] = " at (" + stacks[4].getClassName() + ".java:"  
                    + stacks[4].getLineNumber() + ")";  
        }  

        return infos;  
    } 
}
