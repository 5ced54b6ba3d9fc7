package com.projectgoth.Roshan;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;
import unnamed.ServerConfig;

/**
 * The MIDlet: shows one MainCanvas, which runs the whole client.
 */
public class Main extends MIDlet {
    // connection modes, as stored in the "TCP" record store
    public static final int MODE_SOCKET = 1;
    public static final int MODE_HTTP = 2;
    public static int connectionMode = MODE_SOCKET;
    public static String version = "1.0.0";
    private MainCanvas canvas = null;

    protected void startApp() {
        if (canvas == null) {
            // the mode chosen on an earlier start, when one was stored
            int mode = MainCanvas.loadTcpSetting();
            if (mode != -1) {
                connectionMode = mode;
            }
            // and the server of a Manual connection
            String server = MainCanvas.loadServerSetting(1);
            if (server != null) {
                ServerConfig.server = server;
                ServerConfig.port = MainCanvas.loadServerSetting(2);
            }
            canvas = new MainCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
