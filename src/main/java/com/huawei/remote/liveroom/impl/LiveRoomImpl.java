/*
 * Implements a remote-control client for a server on the local network. It finds servers by UDP
 * broadcast or mDNS and stores them in a static device list, then opens a TCP channel through
 * TcpMsg's static methods. After that it turns key, mouse, text, gesture, media, volume, app and
 * Wi-Fi requests into formatted text messages sent over that channel, while sensor samples go over
 * UDP through UdpMsg. Results are reported asynchronously as message codes on a shared static
 * Handler. useNewFormat picks between headerless message templates and older ones prefixed by a
 * HEAD length line. Discovery or setServerInfo must fill the device list before connectToDevice
 * can find a target, and a connect must succeed before the send methods reach a server.
 */
package com.huawei.remote.liveroom.impl;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.huawei.remote.liveroom.DeviceInfo;
import com.huawei.remote.liveroom.DeviceInfoList;
import com.huawei.remote.liveroom.LiveRoom;
import com.huawei.remote.liveroom.LiveRoomListener;
import com.huawei.remote.liveroom.WifiInfomation;
import com.huawei.remote.liveroom.impl.util.SensorAssistant;
import com.huawei.remote.liveroom.impl.util.SimpleJson;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Extends LiveRoom. Handler, context, connect mode and device list are static, so every instance
 * shares them and the last non-null value passed in wins. Connection, gesture and air-mouse state
 * is kept per instance.
 */
public class LiveRoomImpl extends LiveRoom {
	private static final String TAG = "Huawei LiveRoom";
	/**
	 * Receives every MSG_* status code this class emits, and every post is skipped while it is
	 * null. The constructor, updateInstanceParameter and register all overwrite it.
	 */
	private static Handler mHandler = null;
	private static Context mContext = null;
	private static int mConnectMode = 0;
	/**
	 * Shared discovery results. The broadcast search, the mDNS thread and searchDevices(String)
	 * replace its contents, and connectToDevice reads it by index, name or IP.
	 */
	private static DeviceInfoList mDeviceInfo = new DeviceInfoList();
	/**
	 * Entry chosen by the last connectToDevice that resolved through the device list. It stays
	 * null, or keeps its old value, when a raw IP string is used instead.
	 */
	private DeviceInfo currentDeviceInfo;

	/**
	 * Held around clear and add in the broadcast parser, in the anonymous broadcast thread and in
	 * searchDevices(String).
	 */
	private Object mDeviceInfoLock = new Object();
	/**
	 * Keeps setupReverseChannel from starting more than one detect-server thread per instance.
	 */
	private boolean isReserveChannelDetect = false;

	/**
	 * A tap is recognised only when the finger ends within this many pixels of where it went down,
	 * on both axes.
	 */
	private static final int DOWN_UP_DISTANCE = 10;
	/**
	 * Pixel step that turns a drag into one D-pad key. While a drag continues, the gesture origin
	 * is moved by this amount after each step.
	 */
	private static final int GESTURES_CURSOR_DISTANCE = 80;
	/**
	 * Milliseconds between the down and up of the centre key sent for a tap.
	 */
	private static int DOWN_UP_INTERVAL = 30;  //30ms
	/**
	 * Milliseconds slept after each down and each up of a gesture D-pad key, so one key blocks the
	 * caller for about 60 ms.
	 */
	private static int MIN_DOWN_UP_INTERVAL = 30;
	/**
	 * Milliseconds slept after each air-mouse event is sent.
	 */
	private static int AIR_MOUSE_DOWN_UP_INTERVAL = 10;
  
	/**
	 * Set by play to "IPTV" or "MediaPlayer" and reused by seekTo and setPlayState. It is null
	 * until play has run once.
	 */
	private String targetApp = null;
	/**
	 * Last state passed to setPlayState, recorded whatever the server answers.
	 */
	private String mPlayState = "stop";
	private int mPosition = 0;
	private WifiManager.MulticastLock multicastLock = null;
	/**
	 * Becomes true once a drag has produced a key step, so the following ACTION_UP sends neither a
	 * tap nor another key.
	 */
	private boolean hadMoveFlag = false;
	/**
	 * Origin of the current drag, set on ACTION_DOWN and moved by key steps during ACTION_MOVE.
	 */
	private int gesturesCursorInitX = 0;
	private int gesturesCursorInitY = 0;
	/**
	 * Offset of the latest touch point from the origin, recomputed on every move and on up.
	 */
	private int gesturesCursorTotalX = 0;
	private int gesturesCursorTotalY = 0;
	/**
	 * Reference angles for the air mouse. Each delta is measured against these, and they are reset
	 * only when movement is large enough to be sent.
	 */
	private float start_data_x = 0;
	private float start_data_y = 0; 
	
	public LiveRoomImpl(Context context, Handler handler, int connectMode) 
	{
      // Null arguments keep the static values set by an earlier instance.
      if(context != null)
      	mContext = context;
      
      if(handler != null)
      	mHandler = handler;
      
	  // The handler must be assigned before setupReverseChannel, because that method passes
	  // mHandler to the detect server and uses it to report a setup failure.
	  mConnectMode = connectMode;
	  setupReverseChannel();
	}

	@Override
	public void updateInstanceParameter(Context context, Handler handler)
	{
	  if(context != null)
        mContext = context;
      
      if(handler != null)
        mHandler = handler;
	}
	@Override
	public void registerListener(LiveRoomListener listener)
	{
	  // Stored only. The shown code never calls the listener, because status goes through
	  // mHandler.
	  mListener = listener;
	}
	
	public static Handler getHandler()
	{
		return mHandler;	
	}
	
	/***************************************************************************************
	 *
	 *    set something
	 */
	
	@Override
	public void setTerminalInfo(String key, String value)
	{
	  // Only the "version" key is acted on, and a null value leaves the current terminal version
	  // in place. The value feeds useNewFormat and the version 1.0 handshake in createNewClient.
	  if("version".equalsIgnoreCase(key) && value != null)
	  {
	    terminalVersion = value;
	    
	    //send reverse channel info
	    if("gd_mobile".equalsIgnoreCase(terminalVersion))
	    {
	      sendReverseChannel();
	    }
	  }
	}
	
	@Override
	public void setServerInfo(String key, String value)
	{
	  // Values stored here become the target used by searchDevices(String). Unknown keys and null
	  // values are ignored.
	  if("version".equalsIgnoreCase(key) && value != null)
      {
        connectVersion = value;
      }else if("port".equalsIgnoreCase(key) && value != null){
        // A non-numeric port makes parseInt throw out of this method. Zero or a negative number
        // falls back to 8080.
        connectPort = Integer.parseInt(value);
        if(connectPort <= 0)
        {
          connectPort = 8080;
        }
      }else if("name".equalsIgnoreCase(key) && value != null){
        connectName = value;
      }
	}
	/***************************************************************************************
	 *
	 * search devices, and store the results.
	 */
	private DiscoverByMDNS mDiscoverByMDNS = null;
    /**
     * Created on the first searchDevicesByBroadcast(boolean,int) and reused after that.
     */
    private DiscoverByBroadCast mDiscoverByBroadCast = null;
    
    @Override
    public void sendReverseChannel()
    { 
      // The address comes from the system property remote.reverse.address and falls back to
      // getMyIP. It is formatted with port 8080 into POST_REVERSE_CHANNEL and sent without a HEAD
      // line.
      String mSyncToScreen = String.format(SendMessage.POST_REVERSE_CHANNEL,System.getProperty("remote.reverse.address", getMyIP()),8080);
      TcpMsg.setData(mSyncToScreen);
    }
    
	@Override
	public void searchDevices()
	{
      // Runs the anonymous-thread broadcast search below. Results arrive later as
      // MSG_DISCOVER_SUCCESS or MSG_DISCOVER_FAILURE.
      searchDevicesByBroadcast();
	}
	
	@Override
	public void searchDevices(boolean isStart, int finishTime)
	{
		// A finished Thread cannot be started again, so a new DiscoverByMDNS is built once the old
		// one is dead. A live one is only given new settings, which its loop reads at the start of
		// each pass.
		if(mDiscoverByMDNS == null || !mDiscoverByMDNS.isAlive())
		{
			mDiscoverByMDNS = new DiscoverByMDNS();
			mDiscoverByMDNS.setListName("_huawei._remotecontrol._tcp.local.");
			mDiscoverByMDNS.setTimeOut(3000);
			// finishTime is the number of lookup passes, and each pass decrements it. A value of
			// zero or less, or isStart false, lets the thread end without searching.
			mDiscoverByMDNS.set(isStart, finishTime);
			mDiscoverByMDNS.start();
		}else{
			mDiscoverByMDNS.setListName("_huawei._remotecontrol._tcp.local.");
			mDiscoverByMDNS.setTimeOut(3000);
			mDiscoverByMDNS.set(isStart, finishTime);
		}
	}

	@Override
	public void searchAirplayDevices(int timeout)
	{
	  // Once an mDNS thread exists, this reconfigures it for one pass and calls run on the calling
	  // thread. The call then blocks for at least the lookup timeout, which is never below 3000
	  // ms.
	  if(mDiscoverByMDNS == null)
      {
            mDiscoverByMDNS = new DiscoverByMDNS();
            mDiscoverByMDNS.setListName("_airplay._tcp.local.");
            mDiscoverByMDNS.setTimeOut(timeout);
            mDiscoverByMDNS.set(true, 1);
            mDiscoverByMDNS.start();
        }else{
            mDiscoverByMDNS.setListName("_airplay._tcp.local.");
            mDiscoverByMDNS.setTimeOut(timeout);
            mDiscoverByMDNS.set(true, 1);
            mDiscoverByMDNS.run();
        }
    }

	/**
	 * True while no anonymous broadcast search is running. The thread clears it on entry and sets
	 * it again on every exit path, so a call made mid-search does nothing.
	 */
	private static boolean endBroadCast = true;
	@Override
	public  void searchDevicesByBroadcast()
	{
		if(endBroadCast)
		{
			// Runs off the caller's thread because sending and receiving block for several
			// seconds.
			new Thread()
			{
			  public void run()
			  {
			    endBroadCast = false;
				InetAddress iaddress = null;
				DatagramSocket sendDatagramSocket = null;
				DatagramPacket packet = null;
				DatagramPacket receivePacket = null;
				String[] receiveDataString = new String[10];
				
				boolean needRetry = true;
				int tryTimes =0;
				// Socket setup is tried up to three times with 500 ms pauses, and any exception
				// counts as one failed attempt.
				while(needRetry && tryTimes < 3)
				{
				   needRetry = false;
				   try
				   {
					 // The target is the system property remote.discovery.address, defaulting to
					 // the limited broadcast address. The query goes to port 8081 from an
					 // ephemeral local port.
					 iaddress = InetAddress.getByName(System.getProperty("remote.discovery.address", "255.255.255.255"));
					 byte[] data = "Huawei Remote Query: where is Huawei Remote Server?\n".getBytes();
				   	 sendDatagramSocket = new DatagramSocket();
				     sendDatagramSocket.setBroadcast(true);
                     packet= new DatagramPacket(data,data.length,iaddress,8081);
       			     // Replies longer than 1024 bytes are cut to that size.
       			     receivePacket = new DatagramPacket(new byte[1024], 1024);
       			   }catch(Exception e)
       			   {
       			       needRetry = true;
       			       tryTimes++;
       			       SystemClock.sleep(500);
       			   }
				}//end of while
   			   
   			   // After three failed setups, failure is reported and the busy flag is released
   			   // before returning.
   			   if(needRetry)
   			   {
   			   	   if(mHandler != null)
					  mHandler.sendEmptyMessage(MSG_DISCOVER_FAILURE);
					  
   			   	   try{
  		  				sendDatagramSocket.close();
  		  			  }catch(Exception e){
  			  			e.printStackTrace();
  			  		  }
  			  		  endBroadCast = true;
   			   	   return;
   			   }
			

					int responseNum = 0;
					int retryTime = 0;
					boolean retry = true;
					// Short pause before the first query.
					SystemClock.sleep(200);
					
					// Up to three query rounds are sent. The loop stops after the first round that
					// collected any answer, and a failed send counts as a round.
					while(retry && retryTime < 3 && responseNum <= 0)
					{
						Log.i(TAG," retry="+retry+" retryTime="+retryTime+responseNum);
						try
						{
							sendDatagramSocket.send(packet);
						}catch(Exception e)
						{
							retry = true;
							retryTime++;
							SystemClock.sleep(500);
							e.printStackTrace();
							continue;
						}				
					    boolean needDetect = true;
					    // The listen window ends on the first check after 2900 ms have passed
					    // since the send, but each receive may wait up to 3000 ms. With a reply at
					    // 1000 ms, the next receive can run until 4000 ms, so a round lasts
					    // between about 2.9 and 5.9 seconds.
					    int delay_time = 3000;
					    long firstPacketReceiveTime = SystemClock.elapsedRealtime();
						Log.i(TAG,"begin detect at:"+firstPacketReceiveTime);
						while(needDetect)
						{
						    Log.i(TAG," retry="+retry+" retryTime="+retryTime+responseNum+" needDetect="+needDetect);
					        try{
								// A timeout is the normal way a receive ends and only logs. The
								// length check below then decides whether anything new arrived.
								sendDatagramSocket.setSoTimeout(delay_time);
						    	sendDatagramSocket.receive(receivePacket);
							}catch(java.net.SocketTimeoutException e)
							{
						    	long lastPacketReceiveTime = SystemClock.elapsedRealtime();
						    	Log.i(TAG,"finish detect at:"+lastPacketReceiveTime);
							}catch(Exception e)
							{
								e.printStackTrace();
							}
							long currentTime = SystemClock.elapsedRealtime();
							if((currentTime - firstPacketReceiveTime) > 2900)
							{
								needDetect = false;
							}
							
							int numBytesReceived = 0;
							if(receivePacket != null)
         					   numBytesReceived = receivePacket.getLength();
							// After a timeout the packet keeps its last length. Replacing the
							// buffer with zeros after each accepted reply makes a later timeout
							// read zeros, which fail the prefix test instead of counting the same
							// reply twice.
							if(numBytesReceived > 0)
							{
         					    String tempReceiveDataString = new String(receivePacket.getData(), 0, receivePacket.getLength());
         					    if(tempReceiveDataString != null && tempReceiveDataString.startsWith("Huawei Remote Answer"))
         					    {
         					  	  // At most ten answers are kept. Extra replies are read but
         					  	  // dropped.
         					  	  if(responseNum < 10)
									  receiveDataString[responseNum++] = tempReceiveDataString;
         						  //clear history
         						  receivePacket.setData(new byte[1024]);
         					    }
							}//data
						}//needDetect

						if(responseNum <= 0)
						{
							retry = true;
							retryTime++;
						}
					}
					
					// Old results are cleared only after the network exchange, so the list keeps
					// its previous entries while the search runs.
					synchronized(mDeviceInfoLock)
					{
					  mDeviceInfo.clear();
					}
					if(responseNum > 0)
					{   	
						// Success needs at least one entry that survived parsing. Answers with no
						// braces add nothing and end as a failure.
						analyseBroadcastResponse(receiveDataString,responseNum);
						if(mDeviceInfo.size() >= 1)
						{
						   if(mHandler != null)
				              mHandler.sendEmptyMessage(MSG_DISCOVER_SUCCESS);
						}else if(mDeviceInfo.size() < 1){
						   if(mHandler != null)
					          mHandler.sendEmptyMessage(MSG_DISCOVER_FAILURE);
						}
					}else{
						if(mHandler != null)
					          mHandler.sendEmptyMessage(MSG_DISCOVER_FAILURE);
					}
		  
					// The socket is closed and the busy flag released whatever the outcome.
					try{
						sendDatagramSocket.close();
					}catch(Exception e){
						e.printStackTrace();
					}
					endBroadCast = true;
				}//run
			}.start();
		}
	}
	
	private void setupReverseChannel()
	{
	  // Starts the detect server once, bound to the current local address and reporting through
	  // the current handler.
	  if(!isReserveChannelDetect)
	  {
	    try{
	    new Thread(new ReserveChannelDetectServer(getMyIP(), mHandler)).start();
	    isReserveChannelDetect = true;
	    }catch(Exception e){
	      // A failure to create or start the thread is reported as RESERVE_CHANNEL_SETUP_FAILED,
	      // and the flag stays false so a later call can retry.
	      mHandler.sendEmptyMessage(RESERVE_CHANNEL_SETUP_FAILED);
	    }
	  }
	}
	
	public void searchDevicesByBroadcast(boolean isStart, int finishTime)
	{
		// The first call starts the worker thread. Later calls reuse the same object by calling
		// run directly, so they block the caller for the whole search.
		if(mDiscoverByBroadCast == null)
		{
			mDiscoverByBroadCast = new DiscoverByBroadCast();
			mDiscoverByBroadCast.set(isStart, finishTime);
			mDiscoverByBroadCast.start();
		}else{
			mDiscoverByBroadCast.set(isStart, finishTime);
			mDiscoverByBroadCast.run();
		}
	}
	
	
	@Override
	public void searchDevices(String serverIp)
	{
	  // Builds a single entry from connectName, connectPort and connectVersion, which
	  // setServerInfo may have changed. The given address is not probed before success is
	  // reported.
	  DeviceInfo tempDeviceInfo = new DeviceInfo();
	  tempDeviceInfo.setName(connectName);
	  tempDeviceInfo.setPort(connectPort);
	  tempDeviceInfo.setVersion(connectVersion);
	  tempDeviceInfo.setIp(serverIp);
	  // Replaces the whole list under the lock, so index 0 then refers to this entry.
	  synchronized(mDeviceInfoLock)
	  {
	    mDeviceInfo.clear();
	    mDeviceInfo.add(tempDeviceInfo);
	  }
	  
	  if(mHandler != null)
	    mHandler.sendEmptyMessage(MSG_DISCOVER_SUCCESS);
	}
	
	@Override
	public ArrayList<DeviceInfo> getDeviceList()
	{
	  // Returns a new list on each call. Callers can reorder or remove entries without changing
	  // the shared list, although the DeviceInfo objects themselves are shared.
	  ArrayList<DeviceInfo> mList = new ArrayList<DeviceInfo>(mDeviceInfo.getDeviceList());
      return mList;
	}

	/*************************************************************************************
	 * 
     * connect to a device
	 * 
	 */
	@Override
	public void connectToDevice(int which)
	{
	  
	  // Valid indexes are 0 to size-1. With two devices, which=2 gives 2 < 3, so MSG_TARGET_ERROR
	  // is posted and nothing is connected.
	  if(which < 0 || mDeviceInfo.size() < which+1)
	  {
	    if(mHandler != null)
          mHandler.sendEmptyMessage(MSG_TARGET_ERROR);
	  }else{ 
	      // connectToDevice(String) resolves by name and sets currentDeviceInfo itself. This line
	      // then overwrites it with the entry at the given index.
	      connectToDevice(mDeviceInfo.get(which).getName()); 
	      currentDeviceInfo = mDeviceInfo.get(which);
	  }
	     
	}
	
	@Override
	public DeviceInfo getCurrentDeviceInfo()
	{
	  return  currentDeviceInfo;
	}
	
	/**
	 * Set by the first sensor call, which starts the UdpMsg thread. Later sensor calls send
	 * through UdpMsg, and createNewClient re-targets it.
	 */
	private boolean isUdpReady = false;
	/**
	 * Cleared by the heartbeat after repeated failures, which forces createNewClient to initialise
	 * TCP again even for the same target.
	 */
	private boolean isTcpOk = false;
	private int UdpTargetPort = 8084;
	
	/**
	 * A placeholder that is never started, so the first startHeartbeat sees it as not alive and
	 * builds the real loop thread.
	 */
	private Thread mHeartbeat = new Thread("heartbeat");
	/**
	 * Seconds between heartbeats. The running loop reads it each cycle, and zero ends the loop.
	 */
	private int heartbeatInterval = 0;
	
	/**
	 * Background thread started once by createNewClient and never replaced, because a Thread
	 * object cannot be started twice.
	 */
	private TcpMsg mTcpMsg = new TcpMsg();
	private LiveRoomListener mListener = null;	
    /**
     * Drives message format selection in useNewFormat and the handshake in createNewClient. It can
     * be changed only through setTerminalInfo.
     */
    private String terminalVersion = "2.0";	
	@Override
	public boolean connectToDevice(String deviceName)
	{
		// Resolves the target in three steps: an exact name match in the device list, then an
		// exact IP match, then a string that checkIp accepts as a dotted IPv4 address, which is
		// used with port 8080 and version 2.0.
		if(deviceName != null)
		{
		    boolean isExsitInDeviceInfo = false;
		    String serverIp = null;
		    int serverPort = 0;
		    int deviceInfoIndex = 0;
		    
		    while(deviceInfoIndex < mDeviceInfo.size())
		    {
    			// The first matching entry wins. Its version becomes connectVersion and so affects
    			// useNewFormat for later messages.
    			if(deviceName.equals(mDeviceInfo.get(deviceInfoIndex).getName()))
    			{
    			    isExsitInDeviceInfo = true;
    			    serverIp = mDeviceInfo.get(deviceInfoIndex).getIp();
    				serverPort = mDeviceInfo.get(deviceInfoIndex).getPort();
    				connectVersion = mDeviceInfo.get(deviceInfoIndex).getVersion();
    				currentDeviceInfo = mDeviceInfo.get(deviceInfoIndex);
    				break;
    			}
    			deviceInfoIndex++;
		    }
		    
            if(!isExsitInDeviceInfo)
            {
             for(deviceInfoIndex = 0; deviceInfoIndex < mDeviceInfo.size(); deviceInfoIndex++)
             {
                if(deviceName.equals(mDeviceInfo.get(deviceInfoIndex).getIp()))
                {
                    isExsitInDeviceInfo = true;
                    serverIp = mDeviceInfo.get(deviceInfoIndex).getIp();
                    serverPort = mDeviceInfo.get(deviceInfoIndex).getPort();
                    connectVersion = mDeviceInfo.get(deviceInfoIndex).getVersion();
                    currentDeviceInfo = mDeviceInfo.get(deviceInfoIndex);
                	break;
                }
             }
            }
            
		    if(!isExsitInDeviceInfo)
    		{
    		  // Anything that is neither a known device nor a valid dotted-quad string is rejected
    		  // as MSG_TARGET_ERROR without any network activity.
    		  if(checkIp(deviceName))
    		  {
    		    serverIp = deviceName;
    			serverPort = 8080;
    			connectVersion = "2.0";
    		  }else{
    		    if(mHandler != null)
    				mHandler.sendEmptyMessage(MSG_TARGET_ERROR);
    			return false;
    		  }
    		}
    			
    		// The static terminal key and value arrays are passed as the extra handshake fields.
    		// While either is null, the plain connect message is used.
    		boolean createNewClientSuceess = createNewClient(serverIp, serverPort, mTerminalKey, mTerminalValue);
    		
			if(!createNewClientSuceess){
			   Log.i("remote","MSG_CONNECT_FAILURE");
			   if(mHandler != null)
				  mHandler.sendEmptyMessage(MSG_CONNECT_FAILURE);
			   return false;
			}else{
				Log.i("remote","MSG_CONNECT_SUCCESS");
				if(mHandler != null)
				{
					mHandler.sendEmptyMessage(MSG_CONNECT_SUCCESS);
					// Set only when a handler is present. It holds the list's description of the
					// target address and is read through getDebugInfo.
					debugInfo = mDeviceInfo.getDeviceInfo(serverIp);
				}
		        
				return true;
			}
		}
			
		if(mHandler != null)
			mHandler.sendEmptyMessage(MSG_TARGET_ERROR);

		return false;
	}
	
	private static String debugInfo = "";
	
	private String sendConnectLive(String connectIp, int connectPort)
	{
		// The body carries the local address, port and a fresh sequence number. The HEAD line
		// carries the body's character length, and the call waits up to 3000 ms for the reply.
		String temp = String.format(SendMessage.CONNECT_LIVE,
				connectIp,connectPort,SendMessage.getSeq());
		String temp2 = String.format(SendMessage.HEAD, temp.length());
		return TcpMsg.setDataWithResult(temp2 + temp, 3000);
	}
	
	private String sendConnectLive(String connectIp, int connectPort, String[] key, String[] value)
	{
		// Without both arrays, the plain handshake is sent instead.
		if(key == null || value == null)
		{
			return sendConnectLive(connectIp, connectPort);
		}
		Log.i(TAG,"555");
		String temp = "";
		// Only pairs up to the shorter array are used. Each trimmed pair that is non-empty and
		// passes checkString becomes a line such as "<mode>x</mode>", and other pairs are silently
		// dropped.
		int mLength = Math.min(key.length, value.length);
		for(int i=0;i<mLength;i++)
		{
			String mKey = key[i].trim();
			String mValue = value[i].trim();
			Log.i(TAG,"666  mKey="+mKey+" mValue");
			if(checkString(mKey) && checkString(mValue) && !"".equalsIgnoreCase(mKey) && !"".equalsIgnoreCase(mValue))
			{
				temp += "<"+mKey+">"+mValue+"</"+mKey+">\n";
			}
		}
		
		// The collected tags go into CONNECT_LIVE_EXTENSION, and the length in HEAD is taken from
		// the finished body.
		temp = String.format(SendMessage.CONNECT_LIVE_EXTENSION,connectIp,connectPort,temp,SendMessage.getSeq());
		String temp2 = String.format(SendMessage.HEAD, temp.length());
		return TcpMsg.setDataWithResult(temp2 + temp, 3000);
	}
	
	// rejects characters that would break the generated markup
	private boolean checkString(String mString)
	{
		if(mString.contains("<") || mString.contains(">") || mString.contains("%") || mString.contains("/")  || mString.contains("\\"))
		{
			return false;
		}
		return true;
	}
	
	
	public  void sendAirMouseTest(float rotatingX, float rotatingY, float rotatingZ, float temp1, float temp2)	{
		// Each float is right-aligned in a ten-character field, so the body length depends only on
		// how wide the numbers print.
		String temp = "X1=%10s Y1=%10s X2=%10s Y2=%10s Z2=%10s";
		String temp3 = String.format(temp,rotatingX,rotatingY,rotatingZ,temp1,temp2);
		String temp4 = String.format(SendMessage.HEAD, temp3.length());
		String content = temp4 + temp3;
		TcpMsg.setData(content);
	}
	
	@Override
	public void disconnectToDevice(String deviceName)
	{
	  
	}
	
	@Override
	public void connectToDeviceWithPassword(String deviceName, String password)
	{
		connectToDevice(deviceName);
	}
	
	public void register(Handler mHandler)
	{
		// Writes the shared static handler, so the change reaches all instances.
		this.mHandler = mHandler;
		return;
	}
	
  
	/*************************************************************************************
	 *  
	 * send heart beat  to server every two seconds, when the intervaltime is 0, 
	 * then stop heart beat.
	 * 
	 */
	
	private void startHeartbeat(int interval)
	{
		// The interval is stored before the thread check, so an already running loop picks up a
		// new value or 0 (stop) after its current sleep and send.
		heartbeatInterval = interval;
		if(!mHeartbeat.isAlive())
		{
		    // A new loop thread is created only when the previous one has ended, because a Thread
		    // cannot be restarted.
		    mHeartbeat = new Thread()
		    {
			  public void run()
		      {
				  int heartBeatFailTime = 0;
				  while(heartbeatInterval > 0)
				  {
				    // With interval 2, each cycle sleeps 2000 ms and then waits up to 2000 ms for
				    // a reply, which must begin with an HTTP 200 status line.
				    SystemClock.sleep(heartbeatInterval*1000);
					String temp = String.format(SendMessage.HEART_BEAT,heartbeatInterval);
					String mResult = TcpMsg.setDataWithResult(temp,2000);
					if(mHandler != null)
					{
						if(mResult != null && mResult.startsWith("HTTP/1.1 200 OK"))
						{
							mHandler.sendEmptyMessage(MSG_HEART_BEAT_NORMAL);
						}else{
						  	// Failures are counted across successful beats and only reset when
						  	// they reach three. Beats are checked only while a handler is present.
						  	// On the third failure, MSG_HEART_BEAT_BREAK is posted and isTcpOk is
						  	// cleared.
						  	heartBeatFailTime++;
						  	if(heartBeatFailTime >= 3)
						  	{
						  	  heartBeatFailTime = 0;
						  	  isTcpOk = false;
						  	  mHandler.sendEmptyMessage(MSG_HEART_BEAT_BREAK);
						  	}
						}
					}//
				 }//while
		      }//run
		    };
		  // The caller sleeps one second before the thread starts, even though the loop sleeps
		  // again before its first beat.
		  SystemClock.sleep(1000);
		  mHeartbeat.start();
		}//alive
	}
	
	@Override
	public void startHeartBeat()
	{
	  // Starts the loop with a fixed two-second interval.
	  startHeartbeat(2);
	}
	
	@Override
	public void stopHeartBeat()
	{
		 // Setting the interval to zero lets the loop exit after its current cycle. The stop
		 // message is posted right away, so one more beat may still be sent afterwards.
		 startHeartbeat(0);
		 if(mHandler != null)
			mHandler.sendEmptyMessage(MSG_HEART_BEAT_STOP);
		
		return;
	}
	
	/*************************************************************************************
	 *  
	 *  send key event 
	 * 
	 */	
	
	@Override
	public void sendKeyEvent(int keyCode, int keyAction)
	{
	  // New-format messages are sent with no HEAD line. The old format adds a sequence number and
	  // a HEAD line giving the body length.
	  if(useNewFormat())
	  {
	    sendKeyEventNew(keyCode, keyAction);
	  }else{ 
	    String temp = String.format(SendMessage.KEY_EVENT,keyCode,keyAction,SendMessage.getSeq());
        String temp2 = String.format(SendMessage.HEAD, temp.length());
        String content = temp2 + temp;
        TcpMsg.setData(content);
	  }
	}
	
	
	private void sendKeyEventNew(int keyCode, int keyAction)
    {
      String content = String.format(SendMessage.KEY_EVENT_NEW,keyCode,keyAction);
      TcpMsg.setData(content);
    }
	
	@Override
	public void sendKeyEvent(String keyCode, int keyAction)
	{ 
       if(useNewFormat())
       {    
         // Same format choice as the integer variant, with the key code formatted as text.
         sendKeyEventNew(keyCode, keyAction);
       }else{
	     String temp = String.format(SendMessage.KEY_EVENT,keyCode,keyAction,SendMessage.getSeq());
         String temp2 = String.format(SendMessage.HEAD, temp.length());
         String content = temp2 + temp;
         TcpMsg.setData(content);
       }
	}
	
	private void sendKeyEventNew(String keyCode, int keyAction)
    {
      String content = String.format(SendMessage.KEY_EVENT_NEW,keyCode,keyAction);
      TcpMsg.setData(content);
    }

	/**
	 * Always uses the old headed format, whatever useNewFormat returns. tableId is not used.
	 */
	public void sendKeyEvent(String mKey, int keyAction, int tableId)
	{
		String temp = String.format(SendMessage.KEY_EVENT,mKey,keyAction,SendMessage.getSeq());
        String temp2 = String.format(SendMessage.HEAD, temp.length());
        String content = temp2 + temp;
        TcpMsg.setData(content);
	}
	
	/*************************************************************************************
	 * 
	 * send mouse event
	 * 
	 */
	public void sendMouseEventNew(int mouseX, int mouseY)
	{
	  // Relative movement in the headerless template.
	  String content = String.format(SendMessage.MOUSE_EVENT_NEW,mouseX,mouseY);
      TcpMsg.setData(content);
	}
	
	@Override
	public void sendMouseEvent(int mouseX, int mouseY)
	{
	  // mouseX and mouseY are deltas. sentAirMouseEvent feeds its scaled angle changes through
	  // here.
	  if(useNewFormat())
	  {
	    sendMouseEventNew(mouseX, mouseY);
	  }else{
	    String temp = String.format(SendMessage.MOUSE_EVENT,mouseX,mouseY,SendMessage.getSeq());
        String temp2 = String.format(SendMessage.HEAD, temp.length());
        String content = temp2 + temp;
        TcpMsg.setData(content);
	  }
	}//end of sendMouseEvent
	
	public void sendAbsMouseEventNew(int mouseX, int mouseY, int keyAction)
	{
	  // Absolute position plus action in the headerless template.
	  String content = String.format(SendMessage.ABS_MOUSE_EVENT_NEW,mouseX,mouseY,keyAction);
	  TcpMsg.setData(content);
	}
	
	@Override
	public void sendAbsMouseEvent(int mouseX1, int mouseY1, int mouseX2, int mouseY2, int keyAction)
	{
	  // Two-point absolute event. It is always sent headerless, whatever the server version.
	  String content = String.format(SendMessage.ABS_MOUSE_EVENT_MULTI,mouseX1,mouseY1,mouseX2,mouseY2,keyAction);
	  TcpMsg.setData(content);
	}
	
	@Override
	public void sendAbsMouseEvent(int mouseX, int mouseY, int keyAction)
	{ 
	  if(useNewFormat())
	  {
	    sendAbsMouseEventNew(mouseX, mouseY, keyAction);
	  }else{
	    String temp = String.format(SendMessage.ABS_MOUSE_EVENT,mouseX,mouseY,keyAction,SendMessage.getSeq());
        String temp2 = String.format(SendMessage.HEAD, temp.length());
        String content = temp2 + temp;
        TcpMsg.setData(content);
	  }
	}
	
	/*************************************************************************************
	 * 
	 * send text event
	 * 
	 */
	@Override
	public void insertTextEvent(String text)
	{
	  if(useNewFormat())
	  {
	    insertTextEventNew(text);
	  }else{
	    // The old format embeds the text and the action word "insert" in the templated body.
	    String temp = String.format(SendMessage.TEXT_EVENT,text,"insert",SendMessage.getSeq());
        String temp2 = String.format(SendMessage.HEAD, temp.length());
        String content = temp2 + temp;
        TcpMsg.setData(content);
	  }
	}
	
	public void insertTextEventNew(String text)
	{
	  // The new format puts the text on a body line and the action and body length in the header.
	  // For "abc" the body is "text: abc" plus a newline, which is 10 characters.
	  String temp = "text: " + text + "\n";
	  String temp2 = String.format(SendMessage.TEXT_EVENT_NEW, "insert", temp.length());
	  String content = temp2 + temp;
	  TcpMsg.setData(content);
	}
	
	@Override
	public void overrideTextEvent(String text)
	{
	  if(useNewFormat())
	  {
	    overrideTextEventNew(text);
	  }else{
	    // Same as insertTextEvent except for the action word "override".
	    String temp = String.format(SendMessage.TEXT_EVENT,text,"override",SendMessage.getSeq());
        String temp2 = String.format(SendMessage.HEAD, temp.length());
        String content = temp2 + temp;
        TcpMsg.setData(content);
	  }
	}
	
	public void overrideTextEventNew(String text)
	{
	  // Same framing as insertTextEventNew, with the action word "override".
	  String temp = "text: " + text + "\n";
	  String temp2 = String.format(SendMessage.TEXT_EVENT_NEW, "override", temp.length());
	  String content = temp2 + temp;
	  TcpMsg.setData(content);
	}
	/*************************************************************************************
	 * 
	 * send sensor event
	 * 
	 */   
	private float start_data_z = 0;
	/**
	 * Static extra handshake fields. The shown code never assigns them, so createNewClient always
	 * receives null here.
	 */
	private static String[] mTerminalKey = null;
	private static String[] mTerminalValue = null;
	
	/**
	 * Last target passed to createNewClient. It decides whether TCP must be initialised again, and
	 * it is also the address used by the sensor UDP path and by sendWifiConfiguration.
	 */
	private String connectIp  = "192.168.1.1";
	private int connectPort   = 8080;
	private String connectVersion = "2.0";
	private String connectName = "TV";
	
	private boolean createNewClient(String serverIp, int serverPort, String[] key, String[] value)
	{
		Log.i("TEST","111 serverIp="+serverIp+"serverPort"+serverPort+"key="+key+" value="+value);
	    InetAddress udpInetAddress = null;
	    boolean result = true;
	    // TCP is initialised again only when it is not marked working or the target address or
	    // port changed. Otherwise the existing channel is reused and result stays true.
	    if(!isTcpOk || !connectIp.equalsIgnoreCase(serverIp) || connectPort != serverPort)
	    {
		    // One retry on failure, with no delay.
		    result = TcpMsg.init(serverIp, serverPort);
		    if(!result)
		    {
		        result = TcpMsg.init(serverIp, serverPort);
		    }
			Log.i("TEST","222");
		    // The receive thread is started only on the first connect. Later connects
		    // re-initialise the static TcpMsg state that this same thread uses.
		    if(!mTcpMsg.isAlive())
		    {
		    	Log.i("TEST","333");
		    	mTcpMsg.start();
		    	Log.i("TEST","444");
		    }
		    isTcpOk = result;
	    }
	    
	    Log.i("TEST","555");
	    connectIp = serverIp;
	    connectPort = serverPort;
	    
	    // If sensor UDP is already running, it is pointed at the new target on port 8084. A failed
	    // name lookup leaves the old UDP target in place.
	    if(isUdpReady)
	    {
	      try{
	        udpInetAddress = InetAddress.getByName(connectIp);
	      }catch(Exception e){
	        e.printStackTrace();
      	  }
      
	      if(udpInetAddress != null)
	      {
	        UdpMsg.init(udpInetAddress, UdpTargetPort);
	      }
	    }
	    
		// Only a terminal version of 1.0 sends the connect handshake, and its reply must begin
		// with an HTTP 200 status line. Without a usable non-loopback local address the connect
		// fails at once.
		if("1.0".equalsIgnoreCase(terminalVersion))
		{
		      try{
					String currentIp = getMyIP();
					if("127.0.0.1".equals(currentIp))
					{
						return false;
					}
					String resultString = sendConnectLive(currentIp, 8080, key, value);
					if(key != null)
						Log.i("TEST"," mTerminalKey.LENGTH ="+key.length);
					if(resultString.startsWith("HTTP/1.1 200 OK"))
					{
						result = true;
					}else{
						result = false;
					}
				}catch(Exception e){
				    e.printStackTrace();
				    result = false;
				}
		}//if 1.0
		
		return result;
	}

    /**
     * Prefers the first IPv4 address on wlan0 that is not loopback, then the first such address on
     * any interface. IPv6 addresses are skipped because they contain a colon.
     */
    private String getMyIP()
    {
        // If no interface yields a match, the value returned is the last address examined, or this
        // loopback text when no address is listed at all.
        String myIP = "127.0.0.1";
		try{
		      NetworkInterface preferNetInterface = NetworkInterface.getByName("wlan0");
		      if(preferNetInterface != null)
		      {
		          Enumeration<InetAddress> preferIps = preferNetInterface.getInetAddresses();
          
		          while(preferIps.hasMoreElements())
		          {
		              myIP = preferIps.nextElement().getHostAddress();
		              Log.i(TAG,"wlan myIP="+myIP);
		              if(!myIP.equalsIgnoreCase("127.0.0.1"))
		              {
		                  if(!myIP.contains(":"))
		                  {
		                      return myIP;
          		          }
          
		              }
		          }
		      }
		  
		      Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
		      while(netInterfaces.hasMoreElements()) {
		      NetworkInterface ni = netInterfaces.nextElement();
		        Enumeration<InetAddress> ips = ni.getInetAddresses();
		        while(ips.hasMoreElements()) {
		            myIP = ips.nextElement().getHostAddress();
		            if(!myIP.equalsIgnoreCase("127.0.0.1"))
		            {
		                if(!myIP.contains(":"))
		                {
		                    return myIP;
		  	            }
	              	}
	             }
		       }
		}catch(Exception e){
		        e.printStackTrace();
		}
		
		return myIP;
  }
	
	
	@Override
	public void sendSensorEvent(int value0, int value1, int value2, int type)
	{
		byte[] tempSensorData = null;

		// The first call only starts the UdpMsg thread and marks UDP ready, and that sample is not
		// sent. Later samples are encoded by SensorAssistant.
		if(isUdpReady)
		{
			tempSensorData = SensorAssistant.getSensorData(value0,value1,value2,type);
			// Type 0 goes through setData, and any other type goes through setData2.
			if(type == 0)
			{
				UdpMsg.setData(tempSensorData);
			}else{
				UdpMsg.setData2(tempSensorData);
			}
		}else{
		    InetAddress udpInetAddress = null;
		    try{
		    	udpInetAddress = InetAddress.getByName(connectIp);
		    }catch(Exception e){
		        e.printStackTrace();
		    }

		    if(udpInetAddress != null)
		    {
			    // Launched only when the name lookup worked, but isUdpReady is set either way.
			    // Later calls then send through UdpMsg whether or not its thread started.
			    new Thread(new UdpMsg(udpInetAddress, UdpTargetPort)).start();
			}

			isUdpReady = true;
		}
	}
	
	@Override
	public void sendSensorEvent(int x0, int y0, int z0, int x1, int y1, int z1) {

		byte[] tempSensorData = null;
		byte[] tempSensorData2 = null;

		if(isUdpReady)
		{
			// The first triple is encoded as type 0 and the second as type 4, and both are sent
			// together through setData3.
			tempSensorData = SensorAssistant.getSensorData(x0,y0,z0,0);
			tempSensorData2 = SensorAssistant.getSensorData(x1,y1,z1,4);
			UdpMsg.setData3(tempSensorData,tempSensorData2);
		}else{
			InetAddress udpInetAddress = null;
			try{
			   	udpInetAddress = InetAddress.getByName(connectIp);
			   }catch(Exception e){
				   e.printStackTrace();
			 }

			if(udpInetAddress != null)
			{
				// Port 8084 matches UdpTargetPort.
				new Thread(new UdpMsg(udpInetAddress, 8084)).start();
			}
				isUdpReady = true;
			}
		}

	
    public void sentAirMouseEvent(float data_x, float data_y, boolean isStart)
    {
    	float mouse_x = 0;
        float mouse_y = 0;
        float tempXY = 0;
        // A start call only records the reference angles and sends nothing.
        if(isStart)
        {
        	start_data_x = data_x;
        	start_data_y = data_y;
        }else{
        	mouse_x = distanceX(start_data_x, data_x);
        	mouse_y = distanceY(start_data_y, data_y);
        	
        	// Squared angle change. Below 2 is a dead zone: nothing moves and the references stay
        	// put, so slow drift adds up until it crosses the threshold.
        	tempXY = mouse_x*mouse_x+mouse_y*mouse_y;
        	
        	
        	if(tempXY < 2)
        	{
        		mouse_x = 0;
        		mouse_y = 0;
        		
        	}else if(tempXY < 4){
        		if(Math.abs(mouse_x) > Math.abs(mouse_y))
        		{
        			mouse_y = 0;
         			start_data_x = data_x;
        		}else{
        			mouse_x = 0;
        			start_data_y = data_y;
        		}
        	}else{
                start_data_x = data_x;
                start_data_y = data_y;
            }
        
            // Axis gains are 9 horizontal and 6 vertical. An event is sent even when both values
            // are zero.
            mouse_x *= 9;
            mouse_y *= 6;
        
            sendMouseEvent((int)mouse_x,(int)mouse_y);
            SystemClock.sleep(AIR_MOUSE_DOWN_UP_INTERVAL);
        }
     }

	/**
	 * Shortest signed angle difference for inputs within one turn. With last=170 and f=-170, the
	 * raw -340 becomes +20, so the result stays in [-180, 180].
	 */
	private float distanceX(float last, float f) {
		float temp = f-last;
		if(temp > 180)
		{
			temp -= 360;
		}
		
		if(temp < -180)
		{
			temp += 360;
		}
		
		return temp;
	}
	
	/**
	 * Same wrap-around as distanceX, applied to the vertical angle.
	 */
	private float distanceY(float last, float f) {
		float temp = f-last;
		if(temp > 180)
		{
			temp -= 360;
		}
		
		if(temp < -180)
		{
			temp += 360;
		}
		
		return temp;
	}

	
	
	/*****************************************************************************************
	 * 
	 *   version
	 * 
	 */
	
	public static String getVersion() {
		// Fixed text identifying this build.
		String mInfo = "Huawei LiveRoom: V1.3 2012-12-06";
		return mInfo;
	}

	public static String getDebugInfo() {
		// Empty until a connect succeeds with a handler present.
		return debugInfo;
	}

	/****************************************************************************************
	 * 
	 *  gesture events
	 * 
	 */

	@Override
	public void gesturesToKeyEvents(int actionCode, int cursorX, int cursorY) {

		// Touch state machine in screen pixels. DOWN sets the origin, MOVE emits one D-pad step
		// each time the drag passes 80 px on either axis, and UP sends a centre press for a tap or
		// one direction key for a short swipe.
		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:
			gesturesCursorInitX = cursorX;
			gesturesCursorInitY = cursorY;
			hadMoveFlag = false;
			break;
		case MotionEvent.ACTION_UP:
			gesturesCursorTotalX = cursorX - gesturesCursorInitX;
			gesturesCursorTotalY = cursorY - gesturesCursorInitY;
			// If a drag already produced steps, lifting the finger sends nothing more.
			if (!hadMoveFlag) {
				// A move of up to 10 px on both axes counts as a tap, and the centre key goes down
				// then up 30 ms apart.
				if(Math.abs(gesturesCursorTotalX)<=DOWN_UP_DISTANCE
						&& Math.abs(gesturesCursorTotalY)<=DOWN_UP_DISTANCE){
					sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN);
					SystemClock.sleep(DOWN_UP_INTERVAL);
					sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_UP);
				}else{
			        // A short swipe larger than the tap zone that never reached 80 px during MOVE
			        // gets exactly one key in its dominant direction.
			        gesturesToKeyEvent(gesturesCursorTotalX, gesturesCursorTotalY);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			gesturesCursorTotalX = cursorX - gesturesCursorInitX;
			gesturesCursorTotalY = cursorY - gesturesCursorInitY;
			// Down at (100,100) and a move to (190,120) give a total of (90,20), which reaches the
			// threshold.
			if (Math.abs(gesturesCursorTotalX) >= GESTURES_CURSOR_DISTANCE || 
					Math.abs(gesturesCursorTotalY) >=GESTURES_CURSOR_DISTANCE) {
				
				hadMoveFlag = true;

				 gesturesToKeyEvents(gesturesCursorTotalX,gesturesCursorTotalY);
					
				// The origin moves 80 px along the dominant axis and the other axis is reset to
				// the current point. In the example the origin becomes (180,120), so the leftover
				// 10 px counts toward the next step.
				if(Math.abs(gesturesCursorTotalX)>Math.abs(gesturesCursorTotalY))
				{
					if(gesturesCursorTotalX>0)
					{
						gesturesCursorInitX += GESTURES_CURSOR_DISTANCE;
					}else{
						gesturesCursorInitX -= GESTURES_CURSOR_DISTANCE;
					}
					gesturesCursorInitY = cursorY;
				}else{
					if(gesturesCursorTotalY>0){
						gesturesCursorInitY += GESTURES_CURSOR_DISTANCE;
					}else{
						gesturesCursorInitY -= GESTURES_CURSOR_DISTANCE;
					}
			        gesturesCursorInitX = cursorX;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		default:
			break;
		}

	}
	
	/**
	 * Scales the raw offset with adjustTouchKeyEvent and sends up to three keys. After each key,
	 * 80 is removed from the dominant axis. Raw (90,20) scales to about (139,17), which gives one
	 * right key and leaves x at 59, below the limit.
	 */
	private void gesturesToKeyEvents(int gesturesCursorTotalX, int gesturesCursorTotalY){
		
		int tempX = (int)adjustTouchKeyEvent(gesturesCursorTotalX);
		int tempY = (int)adjustTouchKeyEvent(gesturesCursorTotalY);
		int times = 0;
		// Raw offsets of 80 or more always scale above 80, so the MOVE path sends at least one
		// key, and never more than three per event.
		while((Math.abs(tempX)>GESTURES_CURSOR_DISTANCE || Math.abs(tempY)> GESTURES_CURSOR_DISTANCE) && times < 3){
			times++;
			gesturesToKeyEvent(tempX, tempY);
			if(Math.abs(tempX)>Math.abs(tempY)){
				if(tempX>0){
				    tempX -= GESTURES_CURSOR_DISTANCE;
				}else{
					tempX += GESTURES_CURSOR_DISTANCE;
				}
			}else{
				if(tempY>0){
					tempY -= GESTURES_CURSOR_DISTANCE;
				}else{
					tempY += GESTURES_CURSOR_DISTANCE;
				}
			}
		}
	}
	@Override
	public void gesturesToKeyEvent(int x, int y) {
			
		// Screen y grows downward. A vertical component at least as large as the horizontal one
		// picks down or up, otherwise the sign of x picks right or left. Ties count as vertical,
		// and (0,0) gives down.
		if (y >= 0) { // downwards: down, right or left
			if (y >= Math.abs(x)) { // mostly vertical
				sendKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_DOWN);
				SystemClock.sleep(MIN_DOWN_UP_INTERVAL);
				sendKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_UP);
				SystemClock.sleep(MIN_DOWN_UP_INTERVAL);
			} else {
				if (x >=0) {
					sendKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT,
							KeyEvent.ACTION_DOWN);
					SystemClock.sleep(MIN_DOWN_UP_INTERVAL);
					sendKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT,
							KeyEvent.ACTION_UP);
					SystemClock.sleep(MIN_DOWN_UP_INTERVAL);
				} else {
					sendKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT,
							KeyEvent.ACTION_DOWN);
					SystemClock.sleep(MIN_DOWN_UP_INTERVAL);
					sendKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_UP);
					SystemClock.sleep(MIN_DOWN_UP_INTERVAL);
				}
			}
		} else {// upwards: up, right or left
			if (Math.abs(y) >= Math.abs(x)) { // mostly vertical
				sendKeyEvent(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN);
				SystemClock.sleep(MIN_DOWN_UP_INTERVAL);
				sendKeyEvent(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_UP);
				SystemClock.sleep(MIN_DOWN_UP_INTERVAL);
			} else {
				if (x >= 0) {
					sendKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT,
							KeyEvent.ACTION_DOWN);
					SystemClock.sleep(MIN_DOWN_UP_INTERVAL);
					sendKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT,
							KeyEvent.ACTION_UP);
					SystemClock.sleep(MIN_DOWN_UP_INTERVAL);
				} else {
					sendKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT,
							KeyEvent.ACTION_DOWN);
					SystemClock.sleep(MIN_DOWN_UP_INTERVAL);
					sendKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_UP);
					SystemClock.sleep(MIN_DOWN_UP_INTERVAL);
				}
			}
		}
	}
	
	@Override
	public float adjustTouchMouse(float f) 
	{
		// Pointer acceleration on the magnitude, with the sign restored at the end.
		float mResult;
		mResult = Math.abs(f);
		
		// Small moves lose one pixel and never go below zero, so 0.5 gives 0 and 4 gives 3.
		if(mResult < 10)
		{
			mResult = Math.max(mResult -1, 0);
		}else{
			// Quadratic growth from 10 upward. A value of 10 gives about 10.48, and 20 gives about
			// 17.22.
			mResult = 10.087f + (-0.2775f + 0.0317f*mResult)*mResult;
		}
			
		if(f > 0)   return mResult;
		
		return -mResult;
	}
	
	private double adjustTouchKeyEvent(double f) {
		double mResult;
		mResult = Math.abs(f);
		
		// Quadratic gain for gesture offsets. A value of 80 gives about 115.9 and 90 gives about
		// 139.2, so the scaled value grows faster than the raw one.
		mResult = (-0.0605 + (0.6657 + 0.0098*mResult)*mResult);
		
		if(f > 0)   return mResult;
		
		return -mResult;
	}

	
	/**************************************************************************************
	 * 
	 *    send play url to dst device
	 * 
	 */
	

	@Override
	public void play(String url, int position, String sessionId)
	{ 
	  // The URL prefix decides which app on the server handles playback. The choice is kept for
	  // seekTo and setPlayState.
	  if(url.startsWith("iptv") || url.startsWith("IPTV")){
	    targetApp = "IPTV";
	  }else{
	    targetApp = "MediaPlayer";
	  }
      // Position and session id go into the body with a fresh sequence number, and the HEAD line
      // carries the body length.
      String mSyncToScreen = String.format(SendMessage.SYNC_TO_SCREEN,url,targetApp,position,sessionId,SendMessage.getSeq());
      String mSyncToScreenHead = String.format(SendMessage.HEAD, mSyncToScreen.length());
      String content = mSyncToScreenHead + mSyncToScreen;
      TcpMsg.setData(content);
	}
	
	
	@Override
	public void seekTo(int position, String sessionId)
	{
      // Addressed to the app chosen by the last play call.
      String mSeekTo = String.format(SendMessage.SEEK_TO,targetApp,position,sessionId,SendMessage.getSeq());
      String mSeekToHead = String.format(SendMessage.HEAD, mSeekTo.length());
      String content = mSeekToHead + mSeekTo;
      TcpMsg.setData(content);
	}
	
	@Override
	public void setPlayState(String playState, String sessionId)
	{
      String mSeekTo = String.format(SendMessage.PLAY_CONTROL,targetApp,playState,sessionId,SendMessage.getSeq());
      String mSeekToHead = String.format(SendMessage.HEAD, mSeekTo.length());
      String content = mSeekToHead + mSeekTo;
      TcpMsg.setData(content);
      // Recorded locally without waiting for an answer, so getPlayState reports what was
      // requested.
      mPlayState = playState;
	}
	
	@Override
	public String getPlayState()
	{
	  return mPlayState;
	}
	
	@Override
	public int getPosition()
	{
	  return mPosition;
	}
	
	@Override
	public int getPosition(String targetApp, int timeout)
	{
	  Log.i("TST","targetApp ="+targetApp+"  timeout"+timeout);

      String mGetPosition = String.format(SendMessage.GET_INFO_FROM_APP,targetApp,"get_position",SendMessage.getSeq());
      // The header carries the wait time, and the local wait is 50 ms longer than that to allow
      // for the reply to travel.
      String mGetPositionHead = String.format(SendMessage.HEAD_GET_INFO_FROM_APP, timeout, mGetPosition.length());
      String content = mGetPositionHead + mGetPosition;
      
      String result = TcpMsg.setDataWithResult(content,timeout+50);
      result = phaseResponseStatus(result);
      Log.i("TST","result =" + result);  
    
      int realResult = -1;
      // A reply without a usable status line gives -1. A null status falls through to parseInt,
      // which throws and also leaves -1.
      if("null".equalsIgnoreCase(result) || "".equals(result))
        return realResult;
      
      try{
          realResult = Integer.parseInt(result);
      }catch(Exception e){}
      
      return realResult;
	}
	
	@Override
	public String getUrl(String targetApp, int timeout)
    {
      Log.i("TST","targetApp ="+targetApp+"  timeout"+timeout);

      String mGetUrl = String.format(SendMessage.GET_INFO_FROM_APP,targetApp,"get_url",SendMessage.getSeq());
      String mGetUrlHead = String.format(SendMessage.HEAD_GET_INFO_FROM_APP, timeout, mGetUrl.length());
      String content = mGetUrlHead + mGetUrl;
      
      // Returns the text inside the first status element, or null if that element is missing or
      // malformed.
      String result = TcpMsg.setDataWithResult(content,timeout+50);
      Log.i("TST","result =" + result);  
      result = phaseResponseStatus(result);
      return result;
    }
	
	@Override
	public String getAppVersion(String targetApp, int timeout)
    {
      Log.i("TST","targetApp ="+targetApp+"  timeout"+timeout);

      String mGetVersion = String.format(SendMessage.GET_INFO_FROM_APP,targetApp,"get_version",SendMessage.getSeq());
      String mGetVersionHead = String.format(SendMessage.HEAD_GET_INFO_FROM_APP, timeout, mGetVersion.length());
      String content = mGetVersionHead + mGetVersion;
      
      // Same request as getUrl with the get_version query.
      String result = TcpMsg.setDataWithResult(content,timeout+50);
      Log.i("TST","result =" + result);  
      result = phaseResponseStatus(result);
      return result;
    }
	@Override
	public void startApp(String targetApp)
	{
      // Only names that contain a dot are sent, and empty or null names are ignored.
      if(targetApp != null && !"".equalsIgnoreCase(targetApp) &&targetApp.contains("."))
      {
        String content = String.format(SendMessage.STRAT_APP,targetApp);
        TcpMsg.setData(content);
      }
	}
	
	@Override
	public void setVolume(int volume)
	{
      // Volume is clamped to 0..100 before sending, so 150 is sent as 100.
      if(volume < 0)
        volume = 0;
      
      if(volume > 100)
        volume = 100;
    
      String content = String.format(SendMessage.SET_VOLUME,volume);
      TcpMsg.setData(content);
	}
	
	@Override
	public int getVolume()
	{
      int volume = 0;
      String result = TcpMsg.setDataWithResult(SendMessage.GET_VOLUME, 1000);
	  // Appending a newline makes a null reply the single line "null", so the loop finds nothing
	  // and returns 0.
	  result =  result + "\n";
	  Log.i(TAG,"result ="+result);
	  
      String[] lines = result.split("\n");
      int i = 0;
      for(i=0;i<lines.length;i++)
      {
        if(lines[i].startsWith("volume"))
        {
          // If several lines start with "volume", the last one wins. A line such as "volume: 35"
          // gives 35, and a non-numeric value makes parseInt throw out of this method.
          volume = Integer.parseInt(lines[i].substring("volume:".length()).trim());
        }
      }
	  
	  if(volume < 0)
        volume = 0;
      
      if(volume > 100)
        volume = 100;
    
      return volume;
	}
	
	@Override
	public String getTextInfo()
    {
      String text = "";
      // Waits up to three seconds. The result is the rest of the first line starting with "text",
      // after its six-character prefix, or an empty string.
      String result = TcpMsg.setDataWithResult(SendMessage.GET_TEXT, 3000*1);
      result =  result + "\n";
      Log.i(TAG,"result ="+result);
      
      String[] lines = result.split("\n");
      int i = 0;
      for(i=0;i<lines.length;i++)
      {
        if(lines[i].startsWith("text"))
        {
          text = lines[i].substring("text: ".length());
          break;
        }
      }
    
      return text;
    }
	
	
	/**************************************************************************************
	 * 
	 *    send apk file
	 * 
	 */
	
	@Override
	public boolean installApk(byte[] mydata, int len, String type)
	{
	  boolean mResult = false;
      // One chunk of at most 4000 bytes. The type must be begin, middle, end or full in any case,
      // and the call returns false without sending when these checks fail.
      if(mydata == null || len < 0 || len > 4000)  return mResult;
      
      if(type == null)  return mResult;
      
      String mType = type.toLowerCase().trim();
      if(!("begin".equalsIgnoreCase(mType) || "middle".equalsIgnoreCase(mType) ||
      		"end".equalsIgnoreCase(mType) || "full".equalsIgnoreCase(mType)))  return mResult;
      
      // An empty chunk becomes an empty body, because getUTF8 loops zero times.
      if(len == 0) mydata = null;
      // The body can grow up to twice the chunk size. 4000 bytes all at or above 0x80 become 8000,
      // and the header carries that encoded length.
      byte[] contentUTF8 = getUTF8(mydata, len);
      int newleagth = contentUTF8.length;
      String head = String.format(SendMessage.PUT_APK, mType, newleagth);
      
      String result = TcpMsg.setBinaryDataWithResult(head.getBytes(), contentUTF8, 1000);
      // Success means a reply beginning with an HTTP 200 status line within 1000 ms.
      if (result != null && result.startsWith("HTTP/1.1 200 OK")) 
      {
	     mResult = true;
	  }//install success
	  
	  return mResult;
	}
	
	private String phaseResponseStatus(String reponse)
	{
	  // Returns the inner text of the first line that starts with the status tag. For example,
	  // "<status>1234</status>" gives "1234".
	  String[] newLine = reponse.split("\n");
	  
	  int len = 0;
	  int endIndex = 0;
	  
	  int i;
	  for(i=0;i<newLine.length;i++)
	  {
        if(!"".equalsIgnoreCase(newLine[i]) && newLine[i] != null && newLine[i].startsWith("<status>"))
        {
          len = newLine[i].length();
          endIndex = newLine[i].indexOf("</status>");
          Log.i("TST","Find line="+newLine[i]+" len="+len+" endIndex="+endIndex);
          // The line must be at least as long as a one-character status element, which is 18
          // characters, and must hold the closing tag. Otherwise it yields null.
          if(len >= "<status>x</status>".length() && endIndex > 0)
          {
            newLine[i] = newLine[i].substring("<status>".length(),endIndex); 
          }else{
        	newLine[i] = null;
          }
          
          break;
        }
	  }
	  String end = null;
	  // When no line matched, i equals the array length and null is returned.
	  if(i<newLine.length)
	    end = newLine[i];
		
	  return end;
	}

	
	
	/**************************************************************************************
	 * 
	 * util
	 * 
	 */
	private boolean checkIp(String ip)
	{
	  // Accepts exactly four dot-separated decimal segments, each from 0 to 255. The fourth runs
	  // to the end of the string, so a string with a fifth segment fails when that segment is
	  // parsed.
	  boolean mResult = false;
	  if(ip == null || "".equalsIgnoreCase(ip.trim()))
	  {
	    return mResult;
	  }
	  
	  int point1 = ip.indexOf(".");
	  // A missing dot (-1) or a leading dot (0) rejects the string.
	  if(point1 <= 0 || point1 >= ip.length())
	  {
	    return mResult;
	  }
	  
	  String ipSegment1 = ip.substring(0, point1);
	  if(!checkRang(ipSegment1,0,255))
	  {
	    return mResult;
	  }
	  
	  int point2 = ip.indexOf(".", point1+1);
	  if(point2 <= 0 || point2 >= ip.length())
      {
        return mResult;
      }
	  
	  String ipSegment2 = ip.substring(point1+1, point2);
      if(!checkRang(ipSegment2,0,255))
      {
        return mResult;
      }
      
      int point3 = ip.indexOf(".", point2+1);
      if(point3 <= 0 || point3 >= ip.length())
      {
        return mResult;
      }
      
      String ipSegment3 = ip.substring(point2+1, point3);
      if(!checkRang(ipSegment3,0,255))
      {
        return mResult;
      }
      
      // A trailing dot leaves an empty fourth segment, which checkRang rejects.
      String ipSegment4 = ip.substring(point3+1, ip.length());
      if(!checkRang(ipSegment4,0,255))
      {
        return mResult;
      }
      
      mResult = true;
      return mResult;
	}
	
	private boolean checkRang(String valueString, int rangStart, int rangEnd)
	{
	  // The range is inclusive at both ends. Blank strings, and numbers with surrounding spaces,
	  // fail because Integer.valueOf does not trim.
	  boolean mResult = false;
	  int value = 0;
	  if(valueString == null || "".equalsIgnoreCase(valueString.trim()))
	  {
		 return mResult;
	  }
	  
	  try{
	    value = Integer.valueOf(valueString);
	  }catch(Exception e){
	    return mResult;
      }
	  
	  if(value < rangStart || value > rangEnd)
	  {
	    return mResult;
	  }  
	  
	  mResult = true;
	  return mResult;
	}

	/**
	 * Each pass clears the shared list and opens a JmDNS instance bound to the local address. It
	 * then lists services of listName, waits up to discoverTimeOut ms, and closes. The first pass
	 * that finds nothing posts failure and ends the loop.
	 */
	class DiscoverByMDNS extends Thread
	{
		private boolean isStartFlag = false;
		private int finishTime = -1;
		private long idleTime = 1000;
		private String listName = "_huawei._remotecontrol._tcp.local.";
		private int discoverTimeOut = 3000;
		
		public DiscoverByMDNS()
		{
			
		}
		
		/**
		 * Takes effect at the next loop check, so a running thread can be stopped with isStart
		 * false or given more passes.
		 */
		public void set(boolean isStart, int time)
		{
			finishTime = time;
			isStartFlag = isStart;
		}
		
		public void setListName(String name)
		{
			listName = name;
		}
		
		public void setTimeOut(int time)
		{
			// The lookup timeout never drops below 3000 ms, so 1000 becomes 3000.
			if(time < 3000)
			{
				discoverTimeOut = 3000;
			}else{
				discoverTimeOut = time;
		    }
		}
		
		public void run()
		{
		  while(isStartFlag && finishTime > 0)
		  {
			finishTime--;
			// Entries from the previous pass are dropped before this pass's lookup, which leaves
			// the list empty while the lookup runs.
			mDeviceInfo.clear();
			
			ServiceInfo[] infos = null;
			try{
			  // An IOException leaves infos null, which counts as finding nothing and ends the
			  // search.
			  javax.jmdns.JmDNS jmdns = JmDNS.create(InetAddress.getByName(getMyIP()));
			  infos = jmdns.list(listName,discoverTimeOut);
			  jmdns.close();
			}catch(IOException e)
			{
			  e.printStackTrace();
			}
			if(infos != null && infos.length > 0)
			{
			  DeviceInfo tempDeviceInfo = null;
			  for(int i=0;i<infos.length;i++)
			  {
			    tempDeviceInfo = new DeviceInfo();
			    String tempName = infos[i].getName();
                infos[i].getPropertyBytes("Feature");
                tempDeviceInfo.setName(tempName);
                tempDeviceInfo.setPort(infos[i].getPort());
                tempDeviceInfo.setIp(infos[i].getHostAddress());
                // The receive time is elapsed realtime since boot, not wall-clock time.
                tempDeviceInfo.setReceivedTime(SystemClock.elapsedRealtime());
                // Feature and version come from the service's text properties. A missing property
                // leaves the field as whatever getPropertyString returns.
                tempDeviceInfo.setFeature(infos[i].getPropertyString("feature"));
                tempDeviceInfo.setVersion(infos[i].getPropertyString("version"));
                mDeviceInfo.add(tempDeviceInfo);
              }  

              if(mDeviceInfo.size() >= 1)
              {
                  // Success is posted after every pass that found services, so a multi-pass search
                  // can post it several times.
                  if(mHandler != null)
                	mHandler.sendEmptyMessage(MSG_DISCOVER_SUCCESS);
              }else if(mDeviceInfo.size() < 1){
              }
			  
			}else{
                  if(mHandler != null)
			 	    mHandler.sendEmptyMessage(MSG_DISCOVER_FAILURE);
                break;
			}
		   }
		}
	}
	
	
	/**
	 * Persistent broadcast searcher whose socket is opened once, in the constructor. Each run
	 * performs one full query-and-listen cycle, like the anonymous thread in
	 * searchDevicesByBroadcast.
	 */
	class DiscoverByBroadCast extends Thread
	{
		int port = 8080;
		InetAddress iaddress= null;
		DatagramSocket sendDatagramSocket = null;
		DatagramPacket packet = null;
		DatagramPacket receivePacket = null;
		private String[] receiveDataString = new String[10];
		private boolean isStartFlag = false;
		private int finishTime = -1;
		private boolean ready = false;
		
		public DiscoverByBroadCast()
		{
		  boolean needRetry = true;
		  int tryTimes = 0;
		  
		  // Up to three setup attempts with 500 ms pauses. ready stays false if all of them fail.
		  while(needRetry && tryTimes < 3)
		  {
		     needRetry = false;  
		     try{
	            InetAddress iaddress = InetAddress.getByName(System.getProperty("remote.discovery.address", "255.255.255.255"));
                byte[] data = "Huawei Remote Query: where is Huawei Remote Server?\n".getBytes();
                // Binds local port 8080. Any exception here, such as the port already being bound,
                // counts as one failed attempt.
                sendDatagramSocket = new DatagramSocket(port);
                sendDatagramSocket.setBroadcast(true);
                packet= new DatagramPacket(data,data.length,iaddress,8081);
					 
                byte[] inbuf = new byte[1024];
                receivePacket = new DatagramPacket(inbuf,inbuf.length);
		     }catch(Exception e){
			   needRetry = true;
			   tryTimes++;
			   SystemClock.sleep(500);
		     }//catch
		  }//while
		   
		   
		  if(!needRetry)
		  {
		    ready = true;
		  }
		}
		
		public void set(boolean isStart, int time)
		{
			isStartFlag = isStart;
			finishTime = time;
		}
		
		/**
		 * From a local address a.b.c.d, it sends a one-word UDP datagram to a.b.c.1 and to a.b.1.1
		 * on port 8080.
		 */
		private void pingGateWay()
        {      
           try{
             String tempIp = getMyIP();
             int end = tempIp.lastIndexOf(".");
             int end2 = tempIp.substring(0, end).lastIndexOf(".");
             String gateWayIp1 =  new StringBuilder().append(tempIp.substring(0, end)).append(".1").toString();
             String gateWayIp2 =  new StringBuilder().append(tempIp.substring(0, end2)).append(".1.1").toString();
             InetAddress iaddress1 = InetAddress.getByName(gateWayIp1);
             InetAddress iaddress2 = InetAddress.getByName(gateWayIp2);
             byte[] data = "ping".getBytes();
             DatagramSocket pingDatagramSocket = new DatagramSocket();
             DatagramPacket pingPacket1 = new DatagramPacket(data,data.length,iaddress1,8080);
             DatagramPacket pingPacket2 = new DatagramPacket(data,data.length,iaddress2,8080);
             pingDatagramSocket.send(pingPacket1);
             pingDatagramSocket.send(pingPacket2);
          }catch(Exception e){
            e.printStackTrace();
          }
        }
		
		public void run()
		{
		    // Failure is posted at once when the constructor never opened the socket.
		    if(!ready && mHandler != null)
		    {
		      mHandler.sendEmptyMessage(MSG_DISCOVER_FAILURE);
		    }
		    
			int responseNum = 0;//did exsit server response
			// The list is emptied before the network exchange, unlike the anonymous search, which
			// clears it afterwards.
			mDeviceInfo.clear();
			Log.i(TAG," mDeviceInfo SIZE="+mDeviceInfo.size());

			int retryTime = 0;
			boolean retry = true;
			SystemClock.sleep(200);
			
			// Same retry and listen-window rules as the anonymous broadcast search: up to three
			// rounds, each of about 2.9 to 5.9 seconds.
			while(retry && retryTime < 3 && responseNum <= 0)
			{
			   Log.i(TAG," retry="+retry+" retryTime="+retryTime+responseNum);
			   try{
				 sendDatagramSocket.send(packet);
			   }catch(Exception e){
				 retry = true;
				 retryTime++;
				 SystemClock.sleep(500);
				 e.printStackTrace();
				 continue;
			   }
				
			   boolean needDetect = true;
			   int delay_time = 3000;
			   long firstPacketReceiveTime = SystemClock.elapsedRealtime();
			   Log.i(TAG,"begin detect at:"+firstPacketReceiveTime);
			   while(needDetect)
			   {
			    	Log.i(TAG," retry="+retry+" retryTime="+retryTime+responseNum+" needDetect="+needDetect);
			    	try{
				   		sendDatagramSocket.setSoTimeout(delay_time);
				   		sendDatagramSocket.receive(receivePacket);
				   	}catch(java.net.SocketTimeoutException e){
				   		long lastPacketReceiveTime = SystemClock.elapsedRealtime();
				   		Log.i(TAG,"finish detect at:"+lastPacketReceiveTime);
				   	}catch(Exception e){
				   		e.printStackTrace();
				   	}

				   long currentTime = SystemClock.elapsedRealtime();
				   if((currentTime - firstPacketReceiveTime) > 2900)
				   {
				    	needDetect = false;
				   }

				   int numBytesReceived = 0;
				   if(receivePacket != null)
					  numBytesReceived = receivePacket.getLength();
				   // Zeroing the buffer after each accepted reply stops a later timeout from
				   // counting the same answer again.
				   if(numBytesReceived > 0)
				   {
					   String tempReceiveDataString = new String(receivePacket.getData(), 0, receivePacket.getLength());
					   if(tempReceiveDataString != null && tempReceiveDataString.startsWith("Huawei Remote Answer"))
					   {
					  	  if(responseNum < 10)
						  {
      						receiveDataString[responseNum++] = tempReceiveDataString;
						  }
      			          //clear history
      			          receivePacket.setData(new byte[1024]);
					    }//valid packet
				  } //data
			   }//needDetect

			   if(responseNum <= 0)
			   {
			 	 retry = true;
				 retryTime++;
			   }
			}
					
			if(responseNum > 0)
			{   	
			   // Parsed entries decide success. Answers that carry no braces yield no devices and
			   // end as failure.
			   analyseBroadcastResponse(receiveDataString, responseNum);
			   if(mDeviceInfo.size() >= 1)
			   {
				   if(mHandler != null)
			          mHandler.sendEmptyMessage(MSG_DISCOVER_SUCCESS);
			   }else if(mDeviceInfo.size() < 1){
				   if(mHandler != null)
			          mHandler.sendEmptyMessage(MSG_DISCOVER_FAILURE);
			   }
			}else{
			   if(mHandler != null)
			     mHandler.sendEmptyMessage(MSG_DISCOVER_FAILURE);
			}

		}

	}
	
	
	/**
	 * Parses each answer's text between its first opening and first closing brace as
	 * comma-separated key:value pairs. For example, {Name:TV,Port:8080,version:2.0} gives name TV,
	 * port 8080 and version 2.0.
	 */
	private void analyseBroadcastResponse(String[] responseString, int length)
	{
		String receiveDataString = null;
		
		String JSONDataString = null;

		String[] keyValue = null;
		String[] msg = null;
		
		String tempName = null;
		String tempIp = null;
		int tempPort = 0;
		String tempVersion = null;
		String tempFeature = null;
		
		int begin = 0;
		int end = 0;
		
		DeviceInfo tempDeviceInfo = null;
		
		for(int stringIndex=0;stringIndex<length;stringIndex++)
		{
			receiveDataString = responseString[stringIndex];
			begin = receiveDataString.indexOf("{");
			end = receiveDataString.indexOf("}");
			// "{}" still passes and gives an entry with null fields and port 0.
			if(begin >= 0 && end >= 0 && begin <= end)
			{
				JSONDataString = receiveDataString.substring(begin+1, end);
				
				tempDeviceInfo = new DeviceInfo();
				tempName = null;
				tempIp = null;
				tempVersion = null;
				tempFeature = null;
				tempPort = 0;
				
				keyValue = JSONDataString.split(",");
				
				//read the key/value pairs
				for(int i=0;i<keyValue.length;i++)
				{
				  // Only the text between the first and second colon is kept, so a value that
				  // contains a colon is cut short. Keys match case-insensitively, and values other
				  // than the port are not trimmed.
				  msg = keyValue[i].split(":");
				  if(msg.length < 2)
				  {
					continue;
				  }
				  if("Name".equalsIgnoreCase(msg[0]))
				  {
					tempName = msg[1];
				  }else if("IP".equalsIgnoreCase(msg[0]))
				  {
					tempIp = msg[1];
				  }else if("Port".equalsIgnoreCase(msg[0]))
				  {
					try{
					  // A port that is not numeric is stored as 0.
					  tempPort = Integer.parseInt(msg[1].trim());
					}catch(NumberFormatException e){
					  tempPort = 0;
					}
				  }else if("feature".equalsIgnoreCase(msg[0]))
				  {
				  	tempFeature = msg[1];
                  }else if("version".equalsIgnoreCase(msg[0])){  
                    tempVersion = msg[1];
                  }

				}
				
				//store the value 
				tempDeviceInfo.setName(tempName);
				tempDeviceInfo.setIp(tempIp);
				tempDeviceInfo.setPort(tempPort);
				tempDeviceInfo.setReceivedTime(SystemClock.elapsedRealtime());
				tempDeviceInfo.setFeature(tempFeature);
				tempDeviceInfo.setVersion(tempVersion);

				synchronized(mDeviceInfoLock)
				{
				    // When two answers carry the same IP, the first one wins. Entries with a null
				    // IP are always added.
				    boolean hasSameIp = false;
				    for(int index = 0; index < mDeviceInfo.size(); index++)
				    {
					    if(tempIp != null && tempIp.equalsIgnoreCase(mDeviceInfo.get(index).getIp()))
					    {
						   hasSameIp = true;
						   break;
					    }
				    }

					if(!hasSameIp)
					{
					   mDeviceInfo.add(tempDeviceInfo);
					}
			  }//synchronized
			 }//end of valid data
		}//end of response length
	}
	

  /**
   * The terminal version is checked first: gd_mobile selects the new format and 1.0 the old.
   * Otherwise a server version starting with 2012 or 1.2 selects the old format. The defaults of
   * 2.0 and 2.0 give the new format.
   */
  private boolean useNewFormat()
  {
      boolean mResult = true;
      if(terminalVersion != null && terminalVersion.startsWith("gd_mobile"))
      {
        mResult = true;
      }else if(terminalVersion != null && terminalVersion.startsWith("1.0")){
        mResult = false;
      }else if(connectVersion != null){
        if(connectVersion.startsWith("2012") || connectVersion.startsWith("1.2"))
        {
          mResult = false; 
        }
      }
      
      return mResult;
  }

		/**
		 * Two passes: the first counts the output size and the second fills it. Bytes 0 to 127 are
		 * copied, and each other byte becomes two bytes built from its signed value. For example,
		 * 0xE9 (c=-23) gives 0xDF then 0xA9.
		 */
		private byte[] getUTF8(byte[] mydata, int len)
		{
			int i;
			int utflen = 0;
			int result_index = 0;
	        for (i = 0; i < len; i++) {
	            int c = mydata[i];
	            if ((c >= 0) && (c <= 127)) {
	            	utflen = utflen+1;
	            } else {
	                utflen = utflen+2;
	            }
	        }
	        byte[] result = new byte[utflen];
	        
	        for (i = 0; i < len; i++) {
	            int c = mydata[i];
	            if ((c >= 0) && (c <= 127)) {
	            	result[result_index] = (byte)c; result_index++;
	            } else {
	                result[result_index] =    (byte)(0xc0 | (0x1f & (c >> 6))) ; result_index++; 
	                result[result_index] =    (byte)(0x80 | (0x3f & c)) ; result_index++; 
	            }
	        }
	        
	        return result;
		}
		
    @Override
	public void release() {


	}
	
    @Override
    public void setAppFilter()
    {}

    @Override
    public void sendRawString(String raw)
    {
      // Sent exactly as given, with no header or sequence number.
      TcpMsg.setData(raw);
    }
    
    @Override
    public void sendVoiceControl(String type, String data)
    {
      // Each app channel name is a fixed string passed to sendInfoToApp or getInfoFromApp.
      sendInfoToApp("huawei.vihome.voice_control", type, data);
    }

    @Override
    public void sendInfoToIPTV(String type, String data)
    {
      sendInfoToApp("huawei.vihome.iptv", type, data);
    }

    @Override
    public String getInfoFromIPTV(String type)
    {
      return getInfoFromApp("huawei.vihome.iptv", type);
    }

    @Override
    public void sendInfoToOTT(String type, String data)
    {
      sendInfoToApp("huawei.vihome.ott", type, data);
    }

    @Override
    public String getInfoFromOTT(String type)
    {
      return getInfoFromApp("huawei.vihome.ott", type);
    }

    @Override
    public void sendInfoToGame(String type, String data)
    {
      sendInfoToApp("huawei.vihome.game", type, data);
    }

    @Override
    public String getInfoFromGame(String type)
    {
      return getInfoFromApp("huawei.vihome.game", type);
    }
    
    @Override
    public void sendInfoToApp(String app, String type, String data)
    {
      // A blank app name sends nothing. A blank type or data becomes the placeholder "undefine".
      if(app == null || "".equalsIgnoreCase(app.trim()))
        return;
      
      if(type == null || "".equalsIgnoreCase(type.trim()))
        type = "undefine";
      
      if(data == null || "".equalsIgnoreCase(data.trim()))
        data = "undefine";
      
      // Newlines are removed so the values cannot add lines to the line-based message.
      type = stripString(type, "\n");
      data = stripString(data, "\n");
      
      String mSemd = String.format(SendMessage.POST_APP_CONTROL,app,type,data);
      // Waits up to three seconds, but the reply is not returned or checked.
      String result = TcpMsg.setDataWithResult(mSemd, 3000);
      result = result + "\n";
    }

    @Override
    public String getInfoFromApp(String app,String type)
    {
      String data = "";
      // A blank app name returns null. Otherwise the result is the text after the first "info: "
      // line, or an empty string when there is no such line or no reply.
      if(app == null || "".equalsIgnoreCase(app.trim()))
        return null;
      
      if(type == null || "".equalsIgnoreCase(type.trim()))
        type = "undefine";
      
      type = stripString(type, "\n");
      String mSemd = String.format(SendMessage.GET_APP_INFO,app,type);
      String result = TcpMsg.setDataWithResult(mSemd, 3000);
      result =  result + "\n";
      Log.i(TAG,"result ="+result);
      
      String[] lines = result.split("\n");
      int i = 0;
      for(i=0;i<lines.length;i++)
      {
        if(lines[i].startsWith("info:"))
        {
          data = lines[i].substring("info: ".length());
          break;
        }
      }
      
      return data;
    }
    
    private String stripString(String raw, String strip)
    {
      // Null or empty input gives an empty string, and otherwise every occurrence of strip is
      // removed.
      String temp = "";
      if(raw != null && !"".equalsIgnoreCase(raw))
      {
        temp = raw.replace(strip, "");
      }
      
      return temp;
    }
    
    @Override
    public Map<String,String> getWifiApConfiguration()
    {
      Map<String,String> map = new HashMap<String,String>();
      // Asks the wifi app channel for its "password" info and parses the returned line with
      // SimpleJson into a key/value map.
      String content = String.format(SendMessage.GET_APP_INFO,"huawei.vihome.wifi","password");
      String result = TcpMsg.setDataWithResult(content, 3000);
      result = result + "\n";
      Log.i(TAG,"result ="+result);
      
      String data = "";
      String[] lines = result.split("\n");
      int i = 0;
      for(i=0;i<lines.length;i++)
      {
        if(lines[i].startsWith("info:"))
        {
          data = lines[i].substring("info: ".length());
          break;
        }
      }
      
      SimpleJson mJson = new SimpleJson();
      mJson.setSimpleJson(data);
      map = mJson.getItems();
      
      return map;
    }

    @Override
    public void sendWifiConfiguration(String ssid, String password, int type, boolean isHidden)
    {
      // The channel is re-initialised to the last connect target before each send, even if it is
      // already open.
      TcpMsg.init(connectIp, connectPort);
      String pass = SimpleCrypto.encryptString("CRYPTO_SEED_PLACEHOLDER",password);
      // If encryptString returns null, nothing is sent.
      if(pass == null)
      {
          return;
      }
      
      SimpleJson mJson = new SimpleJson();
      // The encrypted password, network type and hidden flag, as "true" or "false", are packed
      // into one JSON string and sent as data on the wifi channel.
      mJson.add("ssid",ssid);
      mJson.add("password",pass);
      mJson.add("type",""+type);
      mJson.add("flag",""+isHidden);
      String content = mJson.getJson();
      sendInfoToApp("huawei.vihome.wifi", "password", content);
    }
  
    @Override
    public ArrayList<WifiInfomation> getWifiSsid()
    { 
      WifiAdmin mWifiAdmin = new WifiAdmin(mContext);  
      // Copies the scan results that WifiAdmin returns into a new list on every call.
      ArrayList<WifiInfomation> mList = new ArrayList<WifiInfomation>(mWifiAdmin.getScanResult());
      return mList;   
    }    

    @Override
    public void connectToSsid(final String ssid, final String passWord, final int type)
    {
        // The join runs on its own thread, and its outcome is posted with a Bundle holding ssid,
        // key and type. Nothing is posted when the handler is null.
        new Thread(){
          public void run()
          {
            WifiAdmin mWifiAdmin = new WifiAdmin(mContext);
      
            boolean result = mWifiAdmin.connectToSsid(ssid, passWord, type);
            
            if(result && mHandler != null)
            {
              Message msg = mHandler.obtainMessage();
              msg.what = MSG_WIFI_CONNECT_SSID_SUCCEED;
              Bundle mBundle = new Bundle();
              mBundle.putString("ssid", ssid);
              mBundle.putString("key", passWord);
              mBundle.putInt("type", type);
              msg.setData(mBundle);
              mHandler.sendMessage(msg);
            }else if(!result && mHandler != null){
              Message msg = mHandler.obtainMessage();
              msg.what = MSG_WIFI_CONNECT_SSID_FAIL;
              Bundle mBundle = new Bundle();
              mBundle.putString("ssid", ssid);
              mBundle.putString("key", passWord);
              mBundle.putInt("type", type);
              msg.setData(mBundle);
              mHandler.sendMessage(msg);
            } 
          }
        }.start();
    }
}
