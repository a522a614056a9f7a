/*
 * Runs one Bluetooth RFCOMM session. run() connects, starts an ATCommandInput reader on the
 * socket's input and a SendAndRec loop that keeps sending polling commands, then waits for the
 * reader to end. Connection state goes to the handler as message 101 with 0, 2 or 3 in arg1, and
 * is also kept for getConnectionState(). Outgoing commands pass through Sends(), which runs at
 * most one SendCommand at a time; each command is then started on its own with this socket's
 * output stream. Callers read received data through getData() or getByteData(), which delegate to
 * the reader while it is alive.
 */
package com.bellenix.io;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.bellenix.command.ATCommandInput;
import com.bellenix.command.ATCommandOutput;
import com.bellenix.trirrelay.ATConfigActivity;
import com.bellenix.trirrelay.Bluemd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.UUID;

public class ATConnectThread extends Thread {
    /**
     * The well-known Serial Port Profile UUID, so the socket connects to a serial-over-Bluetooth
     * service.
     */
    protected static final UUID MY_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    protected BluetoothDevice dev = null;
    protected BluetoothSocket sock = null;
    protected boolean stop = false;

    protected InputStream in = null;
    protected OutputStream out = null;

    Bluemd openWnn = null;

    protected ArrayList<ATCommandOutput> cmds = null;

    ATCommandInput cmdInput = null;

    SendAndRec sendAndRec = null;

    /**
     * Last state passed to setState(); read and written under the object lock.
     */
    private int mState = 0;


    SendCommand aCommand = null;

    protected Context context;
    Handler handler;

    public ATConnectThread(BluetoothDevice dev, ArrayList<ATCommandOutput> cmds,
                           Bluemd openWnn, Context context, Handler handler) {
        this.dev = dev;
        this.cmds = cmds;
        this.openWnn = openWnn;
        this.context = context;
        this.handler = handler;
        setState(101, 0);
    }

    /**
     * Reports 2 before the blocking connect and 3 only after the streams are open and the polling
     * loop has started; a failed connect throws before 3 is sent.
     */
    public void startDevice() throws IOException, InterruptedException {
        setState(101, 2);
        this.sock = dev.createRfcommSocketToServiceRecord(MY_UUID);
        this.sock.connect();

        this.in = this.sock.getInputStream();
        this.out = this.sock.getOutputStream();

        sendAndRec = new SendAndRec();
        sendAndRec.start();

        setState(101, 3);
    }

    // sends "43" once, then "44" every 300 ms until stopped
    class SendAndRec extends Thread {
        boolean sending = true;

        @Override
        public void run() {
            super.run();
            Sends(new ATCommandOutput("43", "", ""));
            handler.obtainMessage(104, 108, 0).sendToTarget();
            try {
                sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            while (sending) {
                // Each poll goes through Sends(), so it is skipped when the previous SendCommand
                // is still alive.
                Sends(new ATCommandOutput("44", "", ""));
                handler.obtainMessage(110, 0, 0).sendToTarget();
                try {
                    sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void Stop() {
            sending = false;
        }
    }


    @Override
    public void run() {
        try {
            startDevice();
            cmdInput = new ATCommandInput(in, "", "", handler);
            runCommandInput(cmdInput);
            // Waits one second, then checks every 500 ms until the reader thread has ended.
            Thread.sleep(1000);
            while (cmdInput.isAlive()) {
                Thread.sleep(500);
            }
            // Reached only after the reader has ended. Unless cancel() ended it, the link is lost:
            // the status loop stops and state 0 is reported.
            if (!stop) {
                sendAndRec.Stop();
                setState(101, 0);
            }
            // Waits for the last started SendCommand to finish before close() runs in finally.
            while (aCommand.isAlive()) {
                Thread.sleep(500);
            }
        } catch (Exception e) {
            // Any failure, including a refused connect, reports state 0; finally then closes the
            // socket.
            setState(101, 0);
        } finally {
            close();
        }
    }

    private synchronized void setState(int what, int state) {
        mState = state;
        handler.obtainMessage(what, state, -1).sendToTarget();
    }

    public void cancel() {

        // stop is set before the reader is stopped and the socket closed, so run() sees it once
        // the reader ends and skips its own state-0 report.
        this.stop = true;
        if (cmdInput != null && cmdInput.isAlive())
            cmdInput.cancel();

        if (sendAndRec != null && sendAndRec.isAlive())
            sendAndRec.Stop();

        // Closing the socket makes a blocked read() throw, which ends the reader's loop.
        close();

    }

    public void SendCMDS(ATCommandOutput cmd) {
        // The loop body runs exactly once per call.
        for (int j = 0; j < 1; j++) {
            try {
                runCommand(cmd);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void close() {
        try {
            // Exceptions are swallowed, including the one raised when no socket was created yet.
            this.stop = true;
            this.sock.close();
        } catch (Exception e) {
        }
    }

    public static ATCommandOutput getCopy(ATCommandOutput cmd)
            throws IllegalArgumentException, SecurityException,
            InstantiationException, IllegalAccessException,
            InvocationTargetException, NoSuchMethodException {
        // Needs a public constructor taking the command's own runtime class; without one,
        // getConstructor throws NoSuchMethodException.
        Constructor<?> cos = cmd.getClass().getConstructor(cmd.getClass());

        return (ATCommandOutput) (cos.newInstance(cmd));
    }

    public void runCommand(ATCommandOutput cmd) throws InterruptedException {
        // Before it starts, the command gets this session's socket output to write to and a
        // reference to this thread.
        cmd.setOut(this.out);
        cmd.setConnectThread(this);
        cmd.start();
    }

    public void runCommandInput(ATCommandInput cmd) throws InterruptedException {
        cmd.setIn(in);
        cmd.start();
    }

    public void Sends(ATCommandOutput cmd) {
        // A command is dropped, not queued, when the previous SendCommand is still alive.
        if (aCommand == null || !aCommand.isAlive()) {
            aCommand = new SendCommand(cmd);
            aCommand.setPriority(6);
            aCommand.start();
        }
    }

    class SendCommand extends Thread {
        ATCommandOutput cmd;

        SendCommand(ATCommandOutput cmd) {
            this.cmd = cmd;
        }

        @Override
        public void run() {
            SendCMDS(cmd);
            super.run();
        }
    }

    public void GetCmds() {
        // Empties the current list, then replaces it with the list built from the default shared
        // preferences. A non-empty "string_suffix1" value is appended as one more command and is
        // used for all three constructor arguments.
        cmds.clear();
        SharedPreferences shared = PreferenceManager
                .getDefaultSharedPreferences(context);//  AT命令获取
        cmds = ATConfigActivity.getObdCommands(shared);
        String m_cmdstr = shared.getString("string_suffix1", null);
        if (m_cmdstr != null && !"".equals(m_cmdstr))
            cmds.add(new ATCommandOutput(m_cmdstr, m_cmdstr, m_cmdstr));
    }

    public synchronized String getData() {
        // Returns null once the reader thread has ended, even if undrained bytes remain in its
        // buffer.
        if (cmdInput != null && cmdInput.isAlive()) {
            return cmdInput.bytesToHexToBinaryString();
        }
        return null;
    }

    public synchronized byte getByteData() {
        if (cmdInput != null && cmdInput.isAlive()) {
            return cmdInput.Getbyte();
        }
        return 0;
    }

    public synchronized int getConnectionState() {
        return mState;
    }

}
