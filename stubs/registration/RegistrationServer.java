package registration;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the registration server that MapsActivity.checkRegistration reaches. It listens on
 * a port of this machine, reads the app name and the network country as two UTF strings, keeps
 * each registration and answers true when the app name is one it was started with.
 *
 * Usage: java registration.RegistrationServer PORT APP_NAME...
 */
public class RegistrationServer extends Thread {
    public final ServerSocket serverSocket;
    public final List<String> appNames;
    public final List<String> registrations = new ArrayList<>();

    public RegistrationServer(int port, String... appNames) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.appNames = Arrays.asList(appNames);
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                String appName = in.readUTF();
                String country = in.readUTF();
                new DataOutputStream(socket.getOutputStream()).writeBoolean(appNames.contains(appName));
                // Kept once the client has read the reply and hung up.
                in.read();
                synchronized (registrations) {
                    registrations.add(appName + " " + country);
                }
            } catch (IOException e) {
                // A client that hangs up early is dropped; a closed server socket ends the loop.
            }
        }
    }

    public static void main(String[] args) throws IOException {
        new RegistrationServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length)).start();
    }
}
