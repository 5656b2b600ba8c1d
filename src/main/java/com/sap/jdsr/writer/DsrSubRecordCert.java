/*
 * Holds the certificate sub-record of a passport (trace flag, service, action type, component,
 * previous component, action and user id) and turns it into bytes or fills it from other sources.
 * Each string field has a cached byte form that the setters keep in step and that getData fills
 * lazily if it is still null. The record can be loaded from another passport, from another
 * sub-record, or by parsing a fixed-layout network passport of 160 or 185 bytes. Each loader calls
 * clear() first, so no value from an earlier load survives.
 */
package com.sap.jdsr.writer;

public class DsrSubRecordCert 
	extends DsrRecordAbstract
	implements DsrISubRecordCert
{

	private int 	traceFlag		= 0;
	private int 	service			= 0;
	private int 	actionType		= 0;
	private String	compName		= null; 
	private String 	prevCompName	= null;
	private String	action			= null;
	private String	userId			= null;
	
	private byte[] compNameByte		= null;
	private byte[] prevCompNameByte	= null;
	private byte[] actionByte		= null;
	private byte[] userIdByte		= null;
	/**
	 * Single bit mask on traceFlag that the SAT helpers below set, clear and test.
	 */
	private int  satTraceBit = 0x400;

	private static final int 	l1				= 6;	//	2(IeId)+4(TraceFlag)

	public void clear() {
		traceFlag		= 0;
		service			= 0;
		actionType		= 0;
		compName		= null;
		prevCompName	= null;
		action			= null;
		userId			= null;

		compNameByte		= null;
		prevCompNameByte	= null;
		actionByte			= null;
		userIdByte			= null;		
	}				
	/**
	 * Only the component name counts, so a record with every other field unset is still valid.
	 */
	public boolean isValid() {
		return (null!=compName);
	}
	public void setTraceFlag(int traceflag) {
		traceFlag = traceflag;
	}
	public void addSATToTraceFlag() {
		traceFlag |= satTraceBit;
	}
	public void removeSATFromFraceFlag() {
		// The mask 0xFFFF - 0x400 = 0xFBFF also drops every bit above bit 15, so 0x10400 becomes
		// 0.
		traceFlag &= (0xFFFF - satTraceBit);
	}
	public boolean isSATSetInTraceFlag() {
		return ((traceFlag & satTraceBit) == satTraceBit);
	}
	public int getTraceFlag() {
		return traceFlag;
	}
	public void setService(int srv) {
		service = srv;
	}
	public int getService() {
		return service;
	}
	public void setActionType(int actiontype) {
		actionType = actiontype;
	}
	public int getActionType() {
		return actionType;
	}
	/**
	 * The name passes through DsrAdmin's converter first, and a null result leaves both compName
	 * and compNameByte null.
	 */
	public boolean setCompName(String compname) {
		compName = DsrAdmin.convertToValidComponentName(compname);
		if (null == compName) {
			return false;
		}else {
			compNameByte = compName.getBytes();
			return true;
		}				
	}
	public String getCompName() {
		return compName;
	}
	public boolean setPrevCompName(String prevcompname) {
			
		prevCompName = DsrAdmin.convertToValidComponentName(prevcompname);
		if (null == prevCompName) {
			return false;
		}else {
			prevCompNameByte = prevCompName.getBytes();
			return true;
		}		 
	}
	public String getPrevCompName() {
		return prevCompName;
	}
	public boolean setAction(String act) {
		if (null == act) {
			return false;
		}else {
			action = act;
			actionByte = act.getBytes();
			return true;
		}								
	}
	public String getAction() {
		return action;
	}		
	public boolean setUserId(String userid) {
      if (null == userid) {
      	return false;
      }else {
      	userId = userid;
      	userIdByte = userid.getBytes();     	
      	return true;
      }	
	}
	public String getUserId() {
		return userId;
	}
	/**
	 * A null passport leaves the record untouched; otherwise it is cleared even when the passport
	 * has no sub-record to copy.
	 */
	public void setByPassport(DsrIPassport passport) {
		if (null == passport) return;
		
		clear();
		
		DsrISubRecordCert subrec = passport.getSubRecordCert();
		
		setBySubRecordCert(subrec);			
	}
	public boolean setByNetPassport(byte[] netPassport) {
		int position = 0;
		String componentNameI = null;
		String previousComponentNameI = null;
		String actionI = null;
		String userIdI = null;
		int traceFlagI = 0;
		int serviceI = 0;
		int actionTypeI = 0;
		
		if (null == netPassport) return false;
		// The array length and the id byte are checked separately, so the id byte alone fixes the
		// length that must appear in bytes 5 and 6.
		if ((185 != netPassport.length) && (160 != netPassport.length)) return false;	
	
		// check eye catcher
		if (0 != DsrPassport.arrayCmp(netPassport,0,DsrPassport.eyeCatcher,0,4)) {
			return false;			
		}
	
		if (0 != DsrPassport.arrayCmp(netPassport,netPassport.length - 4,DsrPassport.eyeCatcher,0,4)) {
			return false;			
		}
	
		// check IeId, must be 160 or 185
		position +=4;
		int expectedLen;
		  
		if (1 == netPassport[position]) {
			expectedLen = 160;	
		}else if (2 == netPassport[position]) {
			expectedLen = 185;  	
		}else {
			return false;
		}
	
		// compare Ie Length with TotalLen value
		position++;
		// Java bytes are signed, so adding 0x100 maps a negative value back to 0..255, e.g.
		// (byte)0xF0 = -16 becomes 240.
		int h	= netPassport[position];
		if (0 > h) {
			h += 0x100;
		}
		int l 	= netPassport[position+1];
		if (0 > l) {
			l += 0x100;
		}
			
		int len = h * 0x100 + l; 
	
		if (expectedLen != len) {
			return false;
		}
	
		// get TraceFlag value
		position +=2;
		// Unlike the other numbers, the trace flag is stored low byte first: bytes 7 and 8 holding
		// 0x00 0x04 give h=4, l=0, so 0x400.
		h	= netPassport[position+1];
		if (0 > h) {
			h += 0x100;
		}
		l 	= netPassport[position];
		if (0 > l) {
			l += 0x100;
		}
		traceFlagI = h * 0x100 + l;
	
		// get ComponentName length
		position +=2;
		int t;
		// Trailing zero bytes of the 32-byte field at offset 9 are trimmed; an all-zero field
		// leaves t at -1 and gives an empty string.
		for ( t = 31; t >= 0; t--) {
			if (0 != netPassport[position+t]) {
				break;
			}  	
		}
	
		// Decoded with the platform default charset, the same one getBytes() uses in the setters.
		componentNameI = new String(netPassport,position,t+1);

		// get Service value
		position +=32;
		h	= netPassport[position];
		if (0 > h) {
			h += 0x100;
		}
		l 	= netPassport[position+1];
		if (0 > l) {
			l += 0x100;
		}
		serviceI = h * 0x100 + l;
	
		// get UserId length
		position +=2;
		for ( t = 31; t >= 0; t--) {
				if (0 != netPassport[position+t]) {
						break;
				}               
		}
		
		// User id takes bytes 43..74, then action 75..114, action type 115..116 and previous
		// component 117..148.
		userIdI = new String(netPassport,position,t+1);
		
		// get Action length
		position +=32;
		for ( t = 39; t >= 0; t--) {
				if (0 != netPassport[position+t]) {
						break;
				}               
		}
		
		actionI = new String(netPassport,position,t+1);	
		
		// get ActionType value
		position +=40;
		h	= netPassport[position];
		if (0 > h) {
			h += 0x100;
		}
		l 	= netPassport[position+1];
		if (0 > l) {
			l += 0x100;
		}
		actionTypeI = h * 0x100 + l;
	
		// get PreviousComponent length
		position +=2;
		for ( t = 31; t >= 0; t--) {
				if (0 != netPassport[position+t]) {
						break;
				}               
		}
		
		previousComponentNameI = new String(netPassport,position,t+1);		
		position +=32;	
		// Clearing happens only after every field is parsed, so a rejected layout leaves the old
		// values in place.
		clear();
		
		// The string setters run before the numbers are assigned, so if a name conversion returns
		// null the method returns false with the record cleared and only partly filled.
		if (!setAction(actionI)) {
			return false;
		}
		if (!setUserId(userIdI)) {
			return false;
		}
		if (!setPrevCompName(previousComponentNameI)) {
			return false;
		}
		if (!setCompName(componentNameI)) {
			return false;
		}
		actionType	= actionTypeI;
		service		= serviceI;	
		traceFlag	= traceFlagI;
		return true;
	}
	public void setBySubRecordCert(DsrISubRecordCert certSubRecord) {
		if (null == certSubRecord) return;
		
		clear();
	
		traceFlag	= certSubRecord.getTraceFlag();
		actionType	= certSubRecord.getActionType();
		service		= certSubRecord.getService();
		// Null strings from the source are skipped by the setters, so those fields stay null after
		// the clear.
		setCompName(certSubRecord.getCompName());
		setPrevCompName(certSubRecord.getPrevCompName());		
		setAction(certSubRecord.getAction());
		setUserId(certSubRecord.getUserId());		
	}
	protected int getData(byte buf[],int offset) {

			int pos = offset;
			try {
				// set IeId
				DsrAdmin.int2FourByte(234565432,buf,pos);
				// Six bytes are reserved: four for the IeId and two for the total length written
				// at the end.
				pos += 6;
				
				// set TraceFlag							       
				if (0 != traceFlag) {
					buf[pos] = 0x1A;
					pos++;
					buf[pos] = 0;
					pos++;
					DsrAdmin.int2FourByte(traceFlag,buf,pos);
					pos +=4;									       	
				}
				
				// set Service
				if (0 != service) {
					buf[pos] = 0x0B;
					pos++;
					buf[pos] = 0;
					pos++;
					DsrAdmin.int2FourByte(service,buf,pos);
					pos +=4;									       	
				}
	
				// set ActionType
				if (0 != actionType) {
					buf[pos] = 0x01;
					pos++;
					buf[pos] = 0;
					pos++;
					DsrAdmin.int2FourByte(actionType,buf,pos);
					pos +=4;									       	
				}									
									
				// set CompName
				if (null != compName) {
						// The lazy fill covers a name set while its byte form is still null.
						if (null == compNameByte) {
							compNameByte = compName.getBytes();
						}
						
						// Each string is written as a tag byte, 0x02, a two-byte length and the
						// raw bytes.
						buf[pos] = 0x11;
						pos++;
						buf[pos] = 0x02;
						pos++;
										
						DsrAdmin.int2TwoByte(compNameByte.length,buf,pos);
						pos +=2;
						System.arraycopy(compNameByte,0,buf,pos,compNameByte.length);
  					pos += compNameByte.length;						 					    					 
				}
														
				// set PrevCompName
				if (null != prevCompName) {
					if (null == prevCompNameByte) {
						prevCompNameByte = prevCompName.getBytes();
					}
					
					buf[pos] = 0x1B;
					pos++;
					buf[pos] = 0x02;
					pos++;
										
					DsrAdmin.int2TwoByte(prevCompNameByte.length,buf,pos);
					pos +=2;
					System.arraycopy(prevCompNameByte,0,buf,pos,prevCompNameByte.length);
					pos += prevCompNameByte.length; 					    					 
				}	
					
				// set Action
				if (null != action) {
					if (null == actionByte) {
						actionByte = action.getBytes();
					}
					
					buf[pos] = 0x00;
					pos++;
					buf[pos] = 0x02;
					pos++;
										
					DsrAdmin.int2TwoByte(actionByte.length,buf,pos);
					pos +=2;
					System.arraycopy(actionByte,0,buf,pos,actionByte.length);
					pos += actionByte.length; 					    					 
				}													
								
				// set UserId			
				if (null != userId) {
					if (null == userIdByte) {
						userIdByte = userId.getBytes();
					}
					
					buf[pos] = 0x0E;
					pos++;
					buf[pos] = 0x02;
					pos++;
								
					DsrAdmin.int2TwoByte(userIdByte.length,buf,pos);
					pos +=2;
					System.arraycopy(userIdByte,0,buf,pos,userIdByte.length);
					pos += userIdByte.length;									 					    					 
				}						
				
				// write the total record length behind the IeId
				DsrAdmin.int2TwoByte(pos - offset,buf,offset+4);
			} catch (Exception e) {
				// Any exception, such as a buffer too short for the data, gives 0 even though some
				// bytes may already be written.
				return 0;	
			}
			return (pos - offset);
	}

} // end of class DsrSubRecordCert
