/*
 * Socket type for one accessory connection; the static Instance holds the current one so other
 * classes can send replies through it. Received data goes to the data listener only while Instance
 * is set. The channel of the last receipt is remembered so that sends answer on it. When the
 * service connection is lost, the disconnect listener runs, the socket closes, and Instance is
 * cleared only if it still points to this socket.
 */
package shu.aio.digital;

import com.samsung.android.sdk.accessory.SASocket;

import core.util.Logger;

import java.io.IOException;
import java.util.List;

public class ServiceConnection extends SASocket
{
	/**
	 * Set by ProviderService on a successful connection response and cleared in dispose.
	 */
	static ServiceConnection Instance;

	public ServiceConnection()
	{
		super(ServiceConnection.class.getName());
		Logger.log("ServiceConnection()");

	}

	public interface OnDisconnectListener
	{
		void onDisconnect();
	}
	private OnDisconnectListener mOnDisconnectListener = null;

	public interface OnReceiveDataListener
	{
		void onReceiveData(int channelId, byte[] arrBytes);
	}
	private OnReceiveDataListener mOnReceiveDataListener = null;

	void setOnDisconnectListener(OnDisconnectListener onDisconnectListener)
	{
		mOnDisconnectListener = onDisconnectListener;
	}

	void setOnReceiveDataListener(OnReceiveDataListener onReceiveDataListener)
	{
		mOnReceiveDataListener = onReceiveDataListener;
	}

	private void dispose()
	{
		Logger.log("Connection.dispose()");

		if(mOnDisconnectListener != null)
		{
			mOnDisconnectListener.onDisconnect();
		}

		// Closes this socket, and clears the current connection only if it is this one.
		close();
		if(ServiceConnection.Instance == this)
		{
			ServiceConnection.Instance = null;
		}
	}

	/**
	 * Channel of the most recent receipt; it stays 0 until the first message arrives, so earlier
	 * sends use channel 0.
	 */
	private int mChannelId;

	@Override
	public void onError(int channelId, String errorString, int error)
	{
		Logger.error("Connection.onError: channel = " + channelId
				+ ", error = " + Logger.codeToString(error)
				+ ", message = '" + errorString + '\'');
	}

	@Override
	public void onReceive(int channelId, byte[] data)
	{
		Logger.log("Connection.onReceive: channel = " + channelId);
		// Checks that some connection is current, not that it is this socket.
		if (ServiceConnection.Instance != null)
		{
			if(mOnReceiveDataListener != null)
			{
				mChannelId = channelId;
				mOnReceiveDataListener.onReceiveData(mChannelId, data);
			}
		}
	}

	@Override
	protected void onServiceConnectionLost(int reason)
	{
		Logger.log("Connection.onServiceConnectionLost: reason = " + Logger.codeToString(reason));
		dispose();
	}

	void sendMessage(String msg)
	{
		Logger.log("Connection.sendMessage: " + msg);
		try
		{
			byte[] output = msg.getBytes();
			// Nothing is sent, and no error is raised, while the socket is disconnected.
			if(isConnected())
			{
				this.send(this.mChannelId, output);
			}
		}
		catch (IOException e)
		{
			Logger.logException("Instance.send(...) Exception", e);
			e.printStackTrace();
		}
	}

	void sendMessages(List<String> msgs)
	{
		Logger.log("Connection.sendMessages(...)");
		// A single IOException stops the rest of the list from being sent.
		try
		{
			for(String msg : msgs)
			{
				Logger.log("Instance.send: " + msg);
				byte[] output = msg.getBytes();
				if(isConnected())
				{
					this.send(this.mChannelId, output);
				}
			}
		}
		catch (IOException e)
		{
			Logger.logException("Instance.send(...) Exception", e);
			e.printStackTrace();
		}
	}
}
