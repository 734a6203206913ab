/*
 * Stand-in for com.zalbetra.gui.studio.Studio, part of the zalbetra workflow tools (outside code
 * that no registry serves).
 */
package com.zalbetra.gui.studio;

import com.zalbetra.gui.common.MessageHandler;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;

/**
 * The workflow studio window, whose internal frames each edit a workflow; plug-ins reach it
 * through getStudio() and share its texts.
 */
public class Studio extends JFrame {

    private static final long serialVersionUID = 1L;

    public static final MessageHandler messageHandler = new MessageHandler("com.zalbetra.gui.studio.messages");

    private static Studio studio;

    private final JDesktopPane desktop = new JDesktopPane();

    public Studio() {
        super("Studio");
        setContentPane(desktop);
        synchronized (Studio.class) {
            studio = this;
        }
    }

    /** The studio of this process, or null when none has been opened. */
    public static synchronized Studio getStudio() {
        return studio;
    }

    /** The frame selected in the studio, or null. */
    public InternalFrame getCurrentFrame() {
        JInternalFrame f = desktop.getSelectedFrame();
        return (f instanceof InternalFrame) ? (InternalFrame) f : null;
    }
}
