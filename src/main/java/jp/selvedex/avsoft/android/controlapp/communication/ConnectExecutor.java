/*
 * Maintains one TCP control connection for a caller and reports results through reflective
 * callbacks held in four slots. connectTo stores the address and connects with up to five
 * attempts. A failed send queues the command and starts a ThreadConnectForRetry, which reconnects
 * and resends the queue. Received bytes arrive through onDeviceEvent, are split into messages (STX
 * frames or delimiter-separated text), filtered by allowed prefixes and passed to the message
 * callback. The caller's thread and the retry thread share connected, cancelled, retrying and
 * pendingCommands, and release must be the last call made.
 */
package jp.selvedex.avsoft.android.controlapp.communication;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.ListIterator;

import jp.selvedex.avsoft.android.a.TcpClient;
import jp.selvedex.avsoft.android.a.ConnectionNotifier;
import jp.selvedex.avsoft.android.a.ConnectionListener;
import jp.selvedex.avsoft.android.a.ConnectionBroadcaster;
import jp.selvedex.avsoft.android.a.DeviceEvent;
import jp.selvedex.avsoft.android.a.DeviceListener;
import jp.selvedex.avsoft.android.a.PollScheduler;
import jp.selvedex.avsoft.android.controlapp.common.Common;

/**
 * Registered as listener on both transport and dispatcher in the constructor, so connection and
 * device events from the client come back here.
 */
public class ConnectExecutor implements ConnectionListener,
		DeviceListener {
	TcpClient client = null;

	private ConnectionNotifier transport = null;
	private ConnectionBroadcaster dispatcher = null;
	private PollScheduler sequenceTracker = null;
	
	// Slots: 0 = connect result, 1 = send failed and reconnect started,
	// 2 = reconnect failed, 3 = message received
	private Object callbackTargets[];
	private Method callbackMethods[];
	
	private ThreadConnectForRetry retryThread = null;

	/**
	 * Stays -1 until a caller assigns it; it is passed as the first argument to every callback and
	 * appears in each log line.
	 */
	public int category;
	public int connectionId;

	/**
	 * Decoded as US-ASCII and appended to every outgoing command; null means nothing is appended.
	 */
	public byte suffixBytes[];
	/**
	 * Splits received text into messages and is stripped from the end of STX frame data; null
	 * makes each received chunk one message.
	 */
	public byte delimiter[];

	/**
	 * Starts empty, and filterByPrefix then passes no message at all until prefixes are set.
	 */
	private ArrayList allowedPrefixes;

	protected boolean connected;
	protected boolean cancelled;
	protected boolean retrying;

	protected String address;
	protected int port;

	/**
	 * Commands waiting for the retry thread to reconnect; they are resent in insertion order and
	 * cleared by disconnect.
	 */
	ArrayList pendingCommands;

	/**
	 * Holds bytes of an incomplete message between device events; parseFrames keeps only the
	 * unconsumed tail.
	 */
	private ByteArrayOutputStream receiveBuffer;
	/**
	 * True while an STX frame has begun but is not yet complete; sequenceTracker runs for the same
	 * span.
	 */
	private boolean awaitingStx;

	public ConnectExecutor() {

		transport = new ConnectionNotifier();
		dispatcher = new ConnectionBroadcaster();
		sequenceTracker = new PollScheduler();

		awaitingStx = false;

		transport.setListener(this);
		dispatcher.addListener(this);

		WifiManager wifiManager = Common.getInstance().getWifiManager();
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		String macAddress = wifiInfo.getMacAddress();
		client = new TcpClient(transport, dispatcher, macAddress,
				"AndroidClient");

		category = -1;
		connectionId = -1;
		suffixBytes = null;
		delimiter = null;
		allowedPrefixes = new ArrayList();

		connected = false;
		cancelled = false;
		retrying = false;

		address = null;
		port = 0;

		pendingCommands = new ArrayList();
		receiveBuffer = new ByteArrayOutputStream();

		callbackTargets = new Object[4];
		callbackMethods = new Method[4];

		// Started by a failed send only: started here it raced connectTo and connected twice.
		retryThread = new ThreadConnectForRetry();
	}

	@Override
	public final void onConnectionEvent() {
	}

	/**
	 * Waits at most 1500 ms for a running retry round. disconnect then resets cancelled to false
	 * before returning true.
	 */
	public final boolean stop() {
		cancelled = true;

		if (retrying) {
			try {
				retryThread.join(1500);
			} catch (Exception e) {
			}
		}

		return disconnect();
	}

	/**
	 * Returns -1 when there is no client or Wi-Fi is off, 0 when the command was sent, and 1 when
	 * it was queued for a reconnect.
	 */
	private int sendCommand(String command) {
		int returnStatus = -1;

		if ((client == null) || (!Common.getInstance().isWifiEnabled())) {
			return returnStatus;
		}

		String fullCommand = new String(command);

		if (suffixBytes != null) {
			String suffixString = null;

			try {
				suffixString = new String(suffixBytes, "US-ASCII");
			} catch (Exception e) {
			}

			if (suffixString != null) {
				fullCommand += suffixString;
			}
		}

		if ((connected) && (client.send(fullCommand))) {
			returnStatus = 0;
		}

		// The first failure starts a retry round with a fresh queue holding only this command.
		// Failures during that round only append, so sending "A" and then "B" while offline queues
		// both and resends them in that order.
		if (-1 == returnStatus) {
			if (!retrying) {
				if (connected) {
					disconnect();
				}

				retrying = true;
				Object reconnectTarget = callbackTargets[1];
				Method reconnectMethod = callbackMethods[1];

				if ((reconnectTarget != null) && (reconnectMethod != null)) {
					try {
						reconnectMethod.invoke(reconnectTarget, category);
					} catch (Exception e) {
					}
				}

				pendingCommands.clear();
				pendingCommands.add(fullCommand);

				retryThread = new ThreadConnectForRetry();
				retryThread.start();
			} else {
				pendingCommands.add(fullCommand);
			}

			returnStatus = 1;
		}

		return returnStatus;
	}

	/**
	 * Tries up to five times with no pause, closes the link on failure, and reports the outcome to
	 * callback slot 0 either way.
	 */
	private boolean connect() {
		boolean result = false;

		if ((client == null) || (!Common.getInstance().isWifiEnabled())) {
			return result;
		}

		if (connected) {
			disconnect();
		}

		int retryCount = 0;
		while (retryCount < 5) {
			connected = client.connect(address, port);

			if (connected)
				break;

			retryCount++;
		}

		if (!connected) {
			disconnect();
		}

		notifyConnected(connected);

		result = connected;

		return result;
	}

	/**
	 * Always returns true; clearing the queue and the receive buffer here means no stale command
	 * or partial message survives a reconnect.
	 */
	final boolean disconnect() {
		boolean result = true;

		pendingCommands.clear();
		receiveBuffer.reset();

		if ((client != null) && (client.isConnected())) {
			client.disconnect();
		}

		Common.DebugLog.debug("Connect", "Disconnect (Category:"
				+ category + ")");

		cancelled = false;
		connected = false;

		return result;
	}

	/**
	 * Walks messages from last to first and lets each prefix pass at most once, so only the newest
	 * message for each prefix is kept, inserted at the front so order is preserved. With prefixes
	 * ["PW","MV"] and messages ["PWON","MV50","PWSTANDBY"], the result is ["MV50","PWSTANDBY"]. A
	 * message is checked only against the first prefix it starts with, so once that prefix is used
	 * it is dropped.
	 */
	private void filterByPrefix(ArrayList messages, ArrayList allowed) {
		if (allowedPrefixes != null) {
			ArrayList working = new ArrayList(allowedPrefixes);
			int count = working.size();
			ArrayList consumed = new ArrayList();

			for (int c = 0; c < count; c++) {
				consumed.add(Boolean.valueOf(false));
			}

			int m = messages.size() - 1;
			while (m >= 0) {
				String message = (String) messages.get(m);
				boolean matched = false;
				int p = 0;
				while (p < count) {
					String prefix = (String) working.get(p);
					if (message.startsWith(prefix)) {
						matched = true;
						break;
					}
					p++;
				}

				if ((matched) && (!((Boolean) consumed.get(p)).booleanValue())) {
					allowed.add(0, message);
					consumed.remove(p);
					consumed.add(p, Boolean.valueOf(true));
				}

				m--;
			}

		}
	}

	/**
	 * Appends new bytes to the buffered ones and scans them. An STX frame is recognised only at
	 * the start of the buffer or right after another STX frame. Other bytes are cut at each
	 * delimiter, or taken whole when no delimiter is set. search marks the first unconsumed byte.
	 */
	private void parseFrames(byte[] incoming, ArrayList out) {
		receiveBuffer.write(incoming, 0, incoming.length);
		byte[] buf = receiveBuffer.toByteArray();

		int total = buf.length;
		int search = 0;

		boolean new_packet = true;

		int hardware_frame_id = 2;
		int delim_len = 0;

		if (delimiter != null) {
			delim_len = delimiter.length;
		}

		int next;
		// next is set to one before the position to resume at, so scan + 1 lands on the first byte
		// after a consumed frame or delimiter.
		for (int scan = 0; scan < total; scan = next + 1) {
			if (new_packet) {
				new_packet = false;

				// STX frame: header length in the low 7 bits of the next byte
				// (bit 7 flags an XOR checksum), 16-bit data size at offsets 2 and 3
				if (buf[scan] == hardware_frame_id) {
					if (!awaitingStx) {
						awaitingStx = true;
						sequenceTracker.start();
					}

					int lengthByteAt = scan + 1;
					// Each break here leaves search at the frame start, so the partial frame stays
					// buffered until more bytes arrive.
					if (lengthByteAt >= total) {
						break;
					}

					byte length_upper = (byte) (buf[lengthByteAt] & 0x80);
					byte len = (byte) (buf[lengthByteAt] & 0x7f);

					boolean has_crc;

					if (length_upper != 0) {
						has_crc = true;
					} else {
						has_crc = false;
					}
					int length_need_size = len + 1;
					if (has_crc)
						length_need_size++;
					if ((scan + length_need_size > total)
							|| (lengthByteAt + 2 >= total)) {
						break;
					}

					// Example without checksum: bytes 02 03 00 04 'P' 'W' 'O' 'N' give len 3,
					// length_need_size 4, dataSize 4 and packetSize 8, and the value "PWON" starts
					// at offset 4.
					int dataSize = ((buf[(lengthByteAt + 1)] & 0xFF) << 8)
							| (buf[(lengthByteAt + 2)] & 0xFF);

					int packetSize = length_need_size + dataSize;
					if (scan + packetSize > total) {
						break;
					}

					boolean crc_error = false;
					if (has_crc) {
						if (scan + packetSize >= total) {
							break;
						}
						// With the checksum flag set, the byte after the data adds extra bytes to
						// the packet, and the XOR checksum byte follows them.
						packetSize += (buf[(scan + packetSize)] & 0xFF);
						if (scan + packetSize >= total) {
							break;
						}
						byte crc = buf[(scan + packetSize)];
						packetSize++;
						byte calc_crc = 0;
						for (int i = 0; i < 1 + len + 2 + dataSize; i++) {
							calc_crc = (byte) (calc_crc ^ buf[(scan + i)]);
						}

						if (calc_crc != crc) {
							crc_error = true;
						}
					}

					// A frame with a bad checksum is dropped but still consumed
					if (!crc_error) {
						int valueStart = scan + (len + 1);

						int valueSize = dataSize;
						if ((delimiter != null)
								&& (dataSize >= delimiter.length)) {
							boolean match = true;
							for (int i = 0; i < delim_len; i++) {
								if (buf[(valueStart + dataSize - delim_len + i)] != delimiter[i]) {
									match = false;
									break;
								}
							}

							if (match) {
								valueSize -= delimiter.length;
							}

						}

						if (valueSize > 0) {
							String received = null;

							try {
								received = new String(buf, valueStart, valueSize,
										"UTF8");
							} catch (UnsupportedEncodingException e) {
							}

							if (received != null) {
								out.add(received);

								Common.DebugLog.debug("Connect",
										"<<<TcpRcvSTX(Category:" + category + ")>>>"
												+ received);
							} else {
								Common.DebugLog.error("Connect", "<<<TcpRcv(Category:"
										+ category + ")>>>[Unknown]");
							}
						}
					}

					awaitingStx = false;
					sequenceTracker.stop();
					search += packetSize;
					next = scan + packetSize - 1;
					new_packet = true;
					continue;
				}
			}

			// Bytes from search up to a matching delimiter form one message; a trailing fragment
			// shorter than the delimiter stops the scan and is kept.
			if (delimiter != null) {
				if (scan + delim_len > total) {
					break;
				}

				boolean match = true;
				for (int i = 0; i < delim_len; i++) {
					if (buf[(scan + i)] != delimiter[i]) {
						match = false;
						break;
					}
				}

				if (match) {
					String received = null;

					try {
						received = new String(buf, search, scan - search,
								"UTF8");
					} catch (UnsupportedEncodingException e) {
					}

					if (received != null) {
						out.add(received);

						Common.DebugLog.debug("Connect",
								"<<<TcpRcv(Category:" + category + ")>>>"
										+ received);
					} else {
						Common.DebugLog.error("Connect", "<<<TcpRcv(Category:"
								+ category + ")>>>[Unknown]");
					}

					next = scan + delim_len - 1;
					search = scan + delim_len;
					continue;
				}
			} else if (total - search > 0) {
				String received = null;

				try {
					received = new String(buf, search, total - search, "UTF8");
				} catch (UnsupportedEncodingException e) {
				}

				if (received != null) {
					out.add(received);

					Common.DebugLog.debug("Connect", "<<<TcpRcv(Category:"
							+ category + ")>>>" + received);
				} else {
					Common.DebugLog.error("Connect", "<<<TcpRcv(Category:"
							+ category + ")>>>[Unknown]");
				}

				search = total;
				next = total;
				continue;
			}
			next = scan;
		}

		byte[] rest = null;

		// When nothing was consumed, the method returns without resetting, and the buffer already
		// holds every byte, so the next call rescans them all.
		if (search < total) {
			if (search == 0) {
				return;
			}

			rest = new byte[total - search];
			int i = 0;

			while (i < rest.length) {
				rest[i] = buf[(search + i)];

				i++;
			}
		}

		receiveBuffer.reset();

		if (rest != null)
			receiveBuffer.write(rest, 0, rest.length);
	}

	public final int send(String command) {
		return sendCommand(command);
	}

	/**
	 * Slots are 0 connect result, 1 reconnect started, 2 reconnect failed, 3 message received.
	 */
	public final void clearCallback(int type) {
		if (type < 4) {
			callbackTargets[type] = null;
			callbackMethods[type] = null;
		}
	}

	/**
	 * The method is later invoked with category, plus a Boolean for slot 0 or the message String
	 * for slot 3, so its parameters must match that shape.
	 */
	public final void setCallback(Object target, Method callback, int type) {
		if ((type < 4) && (target != null) && (callback != null)) {
			callbackTargets[type] = target;
			callbackMethods[type] = callback;
		}
	}

	/**
	 * A null argument clears the list, after which no received message reaches the callback.
	 */
	public final void setAllowedPrefixes(ArrayList prefixes) {
		if (prefixes != null) {
			allowedPrefixes = null;
			allowedPrefixes = new ArrayList(prefixes);
		} else {
			allowedPrefixes.clear();
		}
	}

	@Override
	public final void onDeviceEvent(DeviceEvent event) {
		byte[] data = event.info.data;
		ArrayList replies = new ArrayList();
		ArrayList prefixFilteredReply = new ArrayList();

		// An STX frame left incomplete once the tracker reports a timeout of 4 or more is
		// discarded together with all buffered bytes.
		if ((awaitingStx) && (sequenceTracker.getTimeout() >= 4)) {
			sequenceTracker.stop();
			awaitingStx = false;
			receiveBuffer.reset();
		}

		parseFrames(data, replies);

		filterByPrefix(replies, prefixFilteredReply);

		// Iterates over a copy and invokes slot 3 once per message; exceptions thrown by the
		// callback are swallowed so the remaining messages are still delivered.
		ListIterator rcvMessageIt = new ArrayList(prefixFilteredReply)
				.listIterator();
		Object notifyTarget = null;
		Method notifyMethod = null;
		String message = null;

		while (rcvMessageIt.hasNext()) {
			message = (String) rcvMessageIt.next();

			notifyTarget = callbackTargets[3];
			notifyMethod = callbackMethods[3];
			if ((notifyTarget != null) && (notifyMethod != null)) {
				try {
					notifyMethod.invoke(notifyTarget, category, message);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The parameter shadows the field, so the value reported is the one passed in.
	 */
	protected final void notifyConnected(boolean connected) {
		Object notifyTarget = callbackTargets[0];
		Method notifyMethod = callbackMethods[0];

		if ((notifyTarget != null) && (notifyMethod != null)) {
			try {
				notifyMethod.invoke(notifyTarget, category, Boolean.valueOf(connected));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A null address returns false without touching the stored address, port or connection.
	 */
	public final boolean connectTo(String address, int port) {
		boolean result = false;

		if (address == null) {
			return result;
		}

		this.address = null;
		this.address = new String(address);
		this.port = port;

		result = connect();

		return result;
	}

	protected final void notifyConnectFailed() {
		Object notifyTarget = callbackTargets[2];
		Method notifyMethod = callbackMethods[2];

		if ((notifyTarget != null) && (notifyMethod != null)) {
			try {
				notifyMethod.invoke(notifyTarget, category);
			} catch (Exception e) {
			}
		}
	}

	public final void release() {
		// A running retry round is cancelled and waited for, since it uses the fields nulled below.
		cancelled = true;
		try {
			// The constructor always creates retryThread, so this join has a thread to wait on; it
			// returns at once if that thread was never started.
			retryThread.join();
		} catch (InterruptedException e) {
		}

		// Runs before the nulling, while pendingCommands, receiveBuffer and client still exist. Calling any
		// method after release() would hit the nulled fields.
		disconnect();

		retryThread = null;

		callbackTargets = null;
		callbackMethods = null;

		allowedPrefixes = null;
		pendingCommands = null;
		receiveBuffer = null;
		suffixBytes = null;
		delimiter = null;
		sequenceTracker.stop();
		dispatcher.prune();
		sequenceTracker = null;
		transport = null;
		dispatcher = null;
		client = null;
	}

	/**
	 * Runs one retry round on its own thread. The cancelled flag is checked before each of up to
	 * five connect attempts and again before any notification, so a cancelled round reports
	 * nothing.
	 */
	class ThreadConnectForRetry extends Thread {
		@Override
		public void run() {
			if (!Common.getInstance().isWifiEnabled() || address == null) {
				return;
			}

			// An already open client counts as success, and the queued commands are resent without
			// reconnecting.
			if (!client.isConnected()) {
				int retryCount = 0;
				while (retryCount < 5) {
					if (cancelled) {
						break;
					}

					connected = client.connect(address, port);

					if (connected) {
						break;
					}

					retryCount++;
				}
			} else {
				connected = true;
			}

			if (!cancelled) {
				if (connected) {
					if (pendingCommands != null) {
						String command = null;

						// A failed resend is only logged; the command is not requeued, because the
						// queue is cleared right after the loop.
						for (int i = 0; i < pendingCommands.size(); i++) {
							command = (String) pendingCommands.get(i);

							Common.DebugLog.debug("CONNECT",
									"<<<Re-Snd(Category:" + category + ")>>>" + command);

							boolean sent = client
									.send(command);

							if (!sent) {
								Common.DebugLog.error("CONNECT",
										"Retry send command Error(Category:" + category + ")");
							}
						}

						pendingCommands.clear();
					}

					notifyConnected(connected);
				} else {
					disconnect();

					notifyConnectFailed();
				}

			}

			// Ending the round lets the next failed send start a new thread instead of only
			// appending to the queue.
			retrying = false;
		}
	}
}
