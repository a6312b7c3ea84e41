/*
 * Provides logging for the ORB: each create method returns a fresh Logger that serves as both
 * message and trace logger, told apart only by its file prefix. A Logger writes nothing until
 * setLogging(true). setLoggingOutput may move its output from System.err to a new file. Every
 * entry, exit, exception and trace call goes through log, which builds one line and prints any
 * Throwable argument's stack trace after it. log, setLogging and setLoggingOutput synchronize on
 * the logger, so lines from different threads do not interleave.
 */
package com.ibm.rmi.ras;

import com.ibm.CORBA.iiop.ORBRasManager;
import com.ibm.CORBA.ras.ORBMsgLogger;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.CORBA.ras.ORBTrcLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The ORB's own RAS manager: both loggers write one line per event (time, thread, object or
 * class, method tag, values) to System.err, or to a file in the Debug.Output directory.
 */
public class DefaultORBRasManager implements ORBRasManager {

    public ORBMsgLogger createOrbMsgLogger(String org, String product, String component, String name) {
        // The four naming arguments are ignored; each call returns a new logger, so two calls give
        // two loggers with separate state.
        return newLogger("orbmsg");
    }

    public ORBTrcLogger createOrbTrcLogger(String org, String product, String component, String name) {
        return newLogger("orbtrc");
    }

    public static Logger newLogger(String prefix) {
        return new Logger(prefix);
    }

    static class Logger implements ORBTrcLogger, ORBMsgLogger {
        private final String prefix;
        /**
         * Off until setLogging(true); while off, log returns at once.
         */
        private boolean logging = false;
        private PrintStream out = System.err;

        Logger(String prefix) {
            this.prefix = prefix;
        }

        public synchronized void setLogging(boolean enable) {
            logging = enable;
            // Only the logger registered as ORBRas.orbTrcLogger mirrors its flag into
            // ORBRas.isTrcLogging; a message logger leaves that flag alone.
            if (this == ORBRas.orbTrcLogger) {
                ORBRas.isTrcLogging = enable;
            }
        }

        /**
         * A file named prefix.yyyyMMdd.HHmmss.SSS.txt in dirName; null or a directory that cannot
         * be written keeps System.err.
         */
        public synchronized void setLoggingOutput(String dirName) {
            if (dirName == null) {
                return;
            }
            // The stamp has millisecond resolution, so successive calls normally open distinct
            // files.
            String stamp = new SimpleDateFormat("yyyyMMdd.HHmmss.SSS").format(new Date());
            try {
                // Autoflush is on, so each line reaches the file as it is printed; if the open
                // fails, out keeps its current stream.
                out = new PrintStream(new FileOutputStream(new File(dirName, prefix + "." + stamp + ".txt")), true);
            } catch (Exception ex) {
                System.err.println("Could not open " + prefix + " output in " + dirName + ": " + ex);
            }
        }

        private synchronized void log(String kind, Object obj, String method, String text, Object p1, Object p2) {
            if (!logging) {
                return;
            }
            StringBuffer line = new StringBuffer(128);
            // A String obj is printed as given, any other object as its class name, and null as
            // "null"; the kind tag follows the method name.
            line.append(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date())).append(' ')
                .append(Thread.currentThread().getName()).append(' ')
                .append(obj instanceof String ? (String) obj : obj == null ? "null" : obj.getClass().getName())
                .append(' ').append(method).append(' ').append(kind);
            if (text != null) {
                line.append(' ').append(text);
            }
            Throwable thrown = null;
            Object[] parms = { p1, p2 };
            for (int i = 0; i < parms.length; i++) {
                Object p = parms[i];
                // A Throwable is not appended to the line; it is kept and its stack trace printed
                // after the line, and when both values are Throwables only the second is printed.
                if (p instanceof Throwable) {
                    thrown = (Throwable) p;
                } else if (p instanceof Object[]) {
                    // Object arrays print their elements via Arrays.asList; primitive arrays fall
                    // to the next branch and print with their default toString.
                    line.append(' ').append(java.util.Arrays.asList((Object[]) p));
                } else if (p != null) {
                    line.append(' ').append(p);
                }
            }
            out.println(line);
            if (thrown != null) {
                thrown.printStackTrace(out);
            }
        }

        /**
         * Every overload ignores type; each passes a kind tag and up to two values to log.
         */
        public void entry(long type, Object obj, String method) {
            log("Entry", obj, method, null, null, null);
        }

        public void entry(long type, Object obj, String method, Object parm) {
            log("Entry", obj, method, null, parm, null);
        }

        public void entry(long type, Object obj, String method, Object parm1, Object parm2) {
            log("Entry", obj, method, null, parm1, parm2);
        }

        public void exit(long type, Object obj, String method) {
            log("Exit", obj, method, null, null, null);
        }

        public void exit(long type, Object obj, String method, Object parm) {
            log("Exit", obj, method, null, parm, null);
        }

        /**
         * The exception goes in as the first value, so its stack trace follows the line.
         */
        public void exception(long type, Object obj, String method, Exception ex) {
            log("Exception", obj, method, null, ex, null);
        }

        public void trace(long type, Object obj, String method, String text) {
            log("Trace", obj, method, text, null, null);
        }

        public void trace(long type, Object obj, String method, String text, Object parm) {
            log("Trace", obj, method, text, parm, null);
        }

        public void trace(long type, Object obj, String method, String text, Object parm1, Object parm2) {
            log("Trace", obj, method, text, parm1, parm2);
        }
    }
}
