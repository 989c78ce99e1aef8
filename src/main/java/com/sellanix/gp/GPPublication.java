/*
 * Holds one publication's identity, its edition and attachment lists and a streaming flag, and
 * builds such objects from a server reply. fetchPublicationList asks the shared URL formatter for
 * a list URL, runs it, checks the reply for error prefixes, then cuts the reply into chunks at
 * each "</pub>" and fills one GPPublication per chunk. Issue and attachment fragments from each
 * chunk go to the GPEdition and GPAttachment parsers. Serialization is hand-written: writeObject
 * and readObject exchange a version number and then the fields in one fixed order, so the two
 * methods must change together.
 */
package com.sellanix.gp;

import Helpers.Helper;
import Helpers.MessageHelper;

import android.util.Log;

import com.sellanix.BaseGPApplication;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

// ================================================
// ================================================		class GPPublication
public class GPPublication implements Serializable
{
	/**
	 * Separate from the stream's serializationVersion: Java refuses a stream whose
	 * serialVersionUID differs, while serializationVersion only chooses which optional fields
	 * readObject reads.
	 */
	static final long serialVersionUID = 3;
	public String		name;
	public int			pubID;
	public Boolean		streamVideo; // whether to use streaming video or download to disc
	public ArrayList<GPEdition>	issueList;
	public ArrayList<GPAttachment>	attachmentsList = new ArrayList<GPAttachment>();
	/**
	 * writeObject sets it to 3 and readObject overwrites it with the stream's value; only the
	 * conditional blocks in those two methods consult it.
	 */
	private int			serializationVersion;

	public	String _legacy_picturesFolder;			// legacy field, still written and read during serialization
	public static String TAG = "com.sellanix.gp.GPPublication";

	public ArrayList<GPEdition> getIssueList()
	{
		return issueList;
	}
	public void setIssueList(ArrayList<GPEdition> issueList)
	{
		this.issueList = issueList;
	}
	/**
	 * Returns false both when the list is null and when ed is not in it (ArrayList.remove matches
	 * by equals), so a caller cannot tell the two cases apart.
	 */
	public boolean removeIssue(GPEdition ed)
	{
		if (issueList != null)
			return issueList.remove(ed);
		return false;
	}
	public Boolean getStreamVideo()
	{
		return streamVideo;
	}
	public void setStreamVideo(Boolean streamVideo)
	{
		this.streamVideo = streamVideo;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public int getPubID()
	{
		return pubID;
	}
	public void setPubID(int pubID)
	{
		this.pubID = pubID;
	}
	// change this serialversion.. on any change to class definition

	private void writeObject(ObjectOutputStream oos) throws IOException
	{
		// Set just before writing, so every stream written here carries version 3 and includes
		// both conditional fields; the greater-than-3 block adds nothing yet.
		this.serializationVersion = 3;
		oos.writeObject(this.serializationVersion);
		// writeObject boxes the int into an Integer, which is why readObject casts it back with
		// (Integer); the order of these calls is the stream format.
		oos.writeObject(this.pubID);
		oos.writeObject(this.name);
		oos.writeObject(this.streamVideo);
		oos.writeObject(this.issueList);
		if (this.serializationVersion > 1)
			oos.writeObject(this._legacy_picturesFolder);
		if (this.serializationVersion > 2)
			oos.writeObject(this.attachmentsList);
		if (this.serializationVersion > 3)
		{
		}
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
	{
		// Reads must mirror writeObject call for call. Field initializers of a Serializable class
		// do not run on deserialization, so a version 1 stream leaves _legacy_picturesFolder and
		// attachmentsList null, and a version 2 stream leaves attachmentsList null.
		this.serializationVersion = (Integer) ois.readObject();
		this.pubID 				= (Integer) ois.readObject();
		this.name 				= (String) ois.readObject();
		this.streamVideo	 	= (Boolean) ois.readObject();
		this.issueList 			= (ArrayList<GPEdition>) ois.readObject();
		if (this.serializationVersion > 1)
			this._legacy_picturesFolder = (String) ois.readObject();
		if (this.serializationVersion > 2)
			this.attachmentsList = (ArrayList<GPAttachment>) ois.readObject();
		if (this.serializationVersion > 3)
		{
		}
	}

	/**
	 * Return list of publications. This method returns an unsorted array list
	 * @param pubId publication id to list issues for
	 * @return the publications, or null on an error response
	 */
	public static ArrayList<GPPublication>	fetchPublicationList(int pubId)
	{
		ArrayList<GPPublication>	returnArray = new ArrayList<GPPublication>();
		String urlString = null;
				
		// Only pubId varies; the other arguments are fixed. A null URL returns null without
		// sending any request.
		urlString = BaseGPApplication.urlFormatter.formatListPubIssuesURL(pubId, -1, null, true, -1, -1);
		if (urlString == null)
		{
			returnArray = null;
		}
		else
		{
			String responseStr = BaseGPApplication.urlFormatter.ExecuteFunction(urlString);
			if (responseStr == null)
			{
				Helper.oppLog(Log.DEBUG, "Response notification to GPPublication ", " response null");
				returnArray = null;
			}
			else
			{
				// A reply starting with "^-1^" is logged and gives the same null result as a null
				// reply.
				if(BaseGPApplication.urlFormatter.hasPrefix(responseStr, "^-1^"))
				{
					Helper.oppLog(Log.DEBUG, "Response notification to GPPublication ", responseStr);
					returnArray = null;
					
				}
				else if(BaseGPApplication.urlFormatter.hasPrefix(responseStr, "^-2^"))// Returns this string if no of users exceeded
				{
					// Drops the four-character prefix and the last two characters; for a
					// 20-character reply the message is characters 4 through 17.
					String errorMessage = responseStr.substring(4, responseStr.length()-2);
					MessageHelper.sendMaxUsersExceededMessage(errorMessage);
					returnArray = null;
				}
				else
				{
					// Each pass consumes one chunk ending at "</pub>". For
					// "<pub>A</pub><pub>B</pub>" the chunks are "<pub>A" and "<pub>B", then the
					// remainder is empty and the loop stops. A reply with no "</pub>" gives an
					// empty, non-null list, and text after the last "</pub>" is ignored.
					while(true) 
					{
						// start
						String rangeToken = "</pub>";
						int rangeEnd = responseStr.indexOf(rangeToken); 

						if (rangeEnd == -1) 
						{
							break;
						}
						
						String pubStr = responseStr.substring(0, rangeEnd);
						
						// construct the object
						GPPublication pub = new GPPublication();
						pub.name = GPDatabase.extractStringParamFromString("name", pubStr);
						pub.pubID = GPDatabase.extractIntParamFromString("id", pubStr);
						
						// use streaming
						pub.streamVideo = true;						
						// Every publication built here streams; nothing in the reply sets this
						// flag.
						int issueRange = pubStr.indexOf("<issue>");
						if (issueRange != -1) 
						{
							// The fragment runs from the first "<issue>" to the end of the chunk,
							// so it also holds any markup that follows the issues, such as an
							// attachments block.
							String issueStr = pubStr.substring(issueRange);	
							pub.setIssueList(GPEdition.getIssueListFromXML(issueStr, pub));
						}
						
						// add this object to return array
						returnArray.add(pub);
						
						// parse attachments
						String elementStartTag = "<attachments>";
						String elementEndTag = "</attachments>";
						
						int elementStart = pubStr.indexOf(elementStartTag);
						int elementEnd = pubStr.indexOf(elementEndTag);
						 
						// Both tags must be present, or the publication keeps the empty list from
						// the field initializer.
						if (elementStart != -1 && elementEnd != -1) 
						{
							String attachmentStr = pubStr.substring(elementStart+elementStartTag.length(), elementEnd);
							pub.attachmentsList = GPAttachment.getAttachmentsListFromXML(attachmentStr);
						}
						
						// Skips past the token so the next indexOf finds the following
						// publication.
						responseStr = responseStr.substring(rangeEnd+rangeToken.length()); 
						// next iteration of loop
						if (responseStr.length() <= 0) 
						{
							// stop
							break;
						}

					}
				}
			}
		}
		return returnArray;
	}
}
// ================================================
// ================================================
