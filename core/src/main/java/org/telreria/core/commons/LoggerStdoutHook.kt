package org.telreria.core.commons

import java.io.PrintStream

// Shifts the offsets of active dynamic lines by the rows written from outside the logger
class LoggerStdoutHook(out: PrintStream) : PrintStream(out, true) {
    /**
     * Locks on Logger, so the isWriting check and the offset shift cannot interleave with the
     * logger's own writes.
     */
    override fun write(buf: ByteArray, off: Int, len: Int) = synchronized(Logger) {
        // The logger's own output passes straight through and shifts no offsets.
        if (Logger.isWriting) {
            super.write(buf, off, len)
            return
        }

        val text = String(buf, off, len, Charsets.UTF_8)
        val rowsAdded = Logger.countRowsAdded(text)
        if (rowsAdded > 0) {
            Logger.activeLines.values.forEach { it.offset += rowsAdded }
        }
        super.write(buf, off, len)
    }
}
