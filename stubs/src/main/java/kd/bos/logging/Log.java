// Stand-in for the host platform's log: errors go to standard error, the rest is dropped.
package kd.bos.logging;

public class Log {
    public void info(String message, Object... args) { }
    public void debug(String message, Object... args) { }
    public void error(String message) { System.err.println(message); }
    public void error(Throwable error) { System.err.println(error); }
    public void error(String message, Throwable error) { System.err.println(message + ": " + error); }
}
