package it.pelrebex.cbtspdirector.utils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;

/* This class supports other services in checking
 * if a remote service is alive by checking if 
 * the address and port pair corresponding to
 * that service is reachable or not.
 */
public class SubmoduleReachability {
	
	//Function for checking the host is reachable or not
	public static boolean isAddressReachable(String host, int port, int timeout) {
		
		try {
			if (checkAddressReachable(host, port, timeout)) {
				System.out.println("\nisReachable(" + host + ","+ port + "," + timeout +") Result ==> Ping successful for host: " + host);
				return true;
			} else {
				System.out.println("\nisReachable(" + host + ","+ port + "," + timeout +") Result ==> Ping failed for host: " + host);
				return false;
			} 
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//Function for checking the host is reachable or not
	private static boolean checkAddressReachable(String address, int port, int timeout) throws IOException {
		Socket destination = new Socket();

		try {
			destination.connect(new InetSocketAddress(address, port), timeout);
			return true;
		} catch (IOException exception) {
			// A refused connection means that no service listens on that port
			if (exception instanceof ConnectException) {
				ConnectException ex = (ConnectException) exception;
				// Any wording counts as unreachable; this one alone skips the stack trace, and a
				// null message throws a NullPointerException.
				if (ex.getMessage().equals("Connection refused: connect"))
					return false;
			}
			exception.printStackTrace();
			return false;
		} finally {
			// The socket is always closed, including after a successful connect.
			destination.close();
		}
	}
	
}
