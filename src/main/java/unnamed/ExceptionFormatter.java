/*
 * Formats a throwable as one text block: a "@facility >> " header, the throwable's toString, at
 * most eight stack frames passed through AppUtils.stripParentheses, then the direct cause with its
 * own toString, message and eight frames. Only one level of cause is printed; deeper causes are
 * not followed.
 */
package unnamed;

public class ExceptionFormatter implements ThrowableFormatter {

    @Override
    public String format(String facilityName, Throwable e) {
        StringBuilder sb = new StringBuilder()
                .append("@")
                .append(facilityName)
                .append(" >> ");

        StringBuilder exceptionBuilder = new StringBuilder(e.toString());

        StackTraceElement[] currentStack = e.getStackTrace();

        // at most 8 stack frames per throwable
        int ix = 0;
        while (ix < currentStack.length && ix < 8) {
            exceptionBuilder.append("\nat ");
            exceptionBuilder.append(AppUtils.stripParentheses(currentStack[ix].toString()));
            ++ix;
        }

        // The loop stops at 8 while frames remain, so a 12-frame trace prints 8 frames and then
        // "..."; a 5-frame trace ends with ix equal to the length and gets no marker.
        if (ix < currentStack.length) {
            exceptionBuilder.append("...");
        }

        Throwable rootCause = e.getCause();

        // With no cause, the text ends after the first trace.
        if (rootCause != null) {
            exceptionBuilder.append("\nCause: ");
            exceptionBuilder.append(rootCause.toString()); // class and reason message
            exceptionBuilder.append(": ");
            exceptionBuilder.append(rootCause.getMessage()); // reason message

            currentStack = rootCause.getStackTrace();

            ix = 0;
            while (ix < currentStack.length && ix < 8) {
                exceptionBuilder.append("\nat ");
                exceptionBuilder.append(AppUtils.stripParentheses(currentStack[ix].toString()));
                ++ix;
            }

            if (ix < currentStack.length) {
                exceptionBuilder.append("...");
            }
        }

        return sb.append(exceptionBuilder.toString())
                .toString();
    }

}
