/*
 * Gives direct, synchronous access to the secure element through the smartcard handle held by a
 * singleton AbstractSEM component. Every public call first runs checkComponentState, which reloads
 * m_oSmartcard from the repository, then calls the smartcard and returns an int, with -1 for any
 * failure. getATR and transmit also return -1 while WorkerPoolExecutor reports it is working.
 */
package com.cysanix.smarttouch.sem.applet;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.SEMConstants;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;

import kr.co.cymetor.utils.LOG;

public class SEIO
	extends AbstractSEM
	implements SEMConstants
{
	// ######### Component ID #########
	public static final String COMPONENT_ID = "APPLET_SEIO";
	
	// ######### instance #########
	private static SEIO instance = null;
	
	private SEIO(Context a_oContext, String a_strCompID)
	{
		super(a_oContext, a_strCompID);
		
		LOG.info(">> SEIO()");
		LOG.info("++ context : [%s]", a_oContext);
		LOG.info("++ compId : [%s]", a_strCompID);
	}
	
	/**
	 * The first call fixes the context; later calls return the same instance.
	 */
	public static SEIO getInstance(Context a_oContext)
	{
		if (instance == null)
		{
			instance = new SEIO(a_oContext, COMPONENT_ID);
		}
		
		return instance;
	}
	
	/**
	 * Closes the smartcard connection if a handle was ever loaded, then defers to the superclass.
	 */
	@Override
	public void finalize()
	{
		LOG.info(">> finalize()");
		
		if (m_oSmartcard != null)
		{
			m_oSmartcard.disconnect();
		}
		
		super.finalize();
	}
	
	/**
	 * Returns -1 when a check fails, the same value connect reads as "no open channel".
	 */
	public int getChannel()
	{
		int nChannel;
		
		try
		{
			checkComponentState();
			
			nChannel = m_oSmartcard.getChannel();
		}
		catch(Exception e)
		{
			LOG.error(e);
			nChannel = -1;
		}
		
		return nChannel;
	}
	
	/**
	 * Returns the ATR length and copies the ATR into the caller's buffer; a buffer shorter than
	 * the ATR makes arraycopy throw, giving -1.
	 */
	public int getATR(byte[] a_oRPdu)
	{
		int nResult;
		
		try
		{
			checkComponentState();
			
			WorkerPoolExecutor workExcutor = WorkerPoolExecutor.getInstance();
			if (workExcutor.isWorking())
			{
				throw new Exception("***** smartcard is working");
			}
			
			byte[] response = m_oSmartcard.getATR();
			nResult = response.length;
			System.arraycopy(response, 0, a_oRPdu, 0, nResult);
			
		}
		catch(Exception e)
		{
			LOG.error(e);
			nResult = -1;
		}
		
		return nResult;
	}
	
	/**
	 * Reuses an open channel: a current channel of 0 or more is returned unchanged, and connect is
	 * called only when it is negative.
	 */
	public int connect()
	{
		int nRet;
		
		try
		{
			checkComponentState();
			
			nRet = m_oSmartcard.getChannel();
			if (nRet < 0)
			{
				nRet = m_oSmartcard.connect();
			}
		}
		catch(Exception e)
		{
			LOG.error(e);
			nRet = -1;
		}
		
		return nRet;
	}
	
	public int disconnect()
	{
		int nRet;
		
		try
		{
			checkComponentState();
			
			nRet = m_oSmartcard.disconnect();
		}
		catch(Exception e)
		{
			LOG.error(e);
			nRet = -1;
		}
		
		return nRet;
	}
	
	/**
	 * Returns the response length after copying the response into a_oRPdu; for example, a 2-byte
	 * response into a 258-byte buffer returns 2, while a 10-byte response into a 2-byte buffer
	 * throws in arraycopy and returns -1.
	 */
	public int transmit(byte[] a_oAPdu, byte[] a_oRPdu)
	{
		int nLen;
		
		try
		{
			checkComponentState();
			
			WorkerPoolExecutor workExcutor = WorkerPoolExecutor.getInstance();
			if (workExcutor.isWorking())
			{
				throw new Exception("***** smartcard is working");
			}
			
			// A command APDU needs at least its 4-byte header (CLA, INS, P1, P2).
			if (a_oAPdu == null || a_oAPdu.length < 4)
			{
				throw new IllegalArgumentException("***** apdu is empty");
			}
			
			if (a_oRPdu == null || a_oRPdu.length < 1)
			{
				throw new IllegalArgumentException("***** rpdu is not alloc");
			}
			
			byte[] response = m_oSmartcard.transmit(a_oAPdu);
			nLen = response.length;
			System.arraycopy(response, 0, a_oRPdu, 0, nLen);
			
		}
		catch(Exception e)
		{
			LOG.error(e);
			nLen = -1;
		}
		
		return nLen;
	}
	
    /**
     * Checks the state before the repository, and reports a missing smartcard as a state error;
     * since callers only return -1, the kind of exception is not visible to them.
     */
    private void checkComponentState()
    	throws Exception
    {
		LOG.info(">> beforeExecute()");
		
		if (instance == null)
		{
			throw new STIllegarStateException("***** instance is invalidate !!");
		}
		
		int nState = getState();
		if (nState != EVENT_STATE_CONNECTED)
		{
			throw new STIllegarStateException("***** component state is not connected !!");				
		}
		
		if (m_oGlobalRepository == null)
		{
			throw new STIllegarStateException("***** component state is not connected !!");				
		}
		
		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		if (m_oSmartcard == null)
		{
			throw new STIllegarStateException("***** smartcard is not available !!");
		}
		
		m_oGlobalRepository.checkPermissionComponents(getCompID());
    }
	
}
