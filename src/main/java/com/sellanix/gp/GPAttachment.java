package com.sellanix.gp;

import java.io.Serializable;
import java.util.ArrayList;

public class GPAttachment implements Serializable
{
	static final long serialVersionUID = 1;
	public int attachmentID;
	public int attachmentVersion;
	public String filename;
	public boolean expirable;
	public boolean has_changed;

	/**
	 * One attachment per <attachment> block; each comes flagged as changed so that it is fetched.
	 */
	public static ArrayList<GPAttachment> getAttachmentsListFromXML(String xml)
	{
		ArrayList<GPAttachment> list = new ArrayList<GPAttachment>();
		int start;
		while ((start = xml.indexOf("<attachment>")) != -1)
		{
			int end = xml.indexOf("</attachment>", start);
			if (end == -1)
				break;
			String att = xml.substring(start, end);
			GPAttachment a = new GPAttachment();
			a.attachmentID = GPDatabase.extractIntParamFromString("id", att);
			a.attachmentVersion = GPDatabase.extractIntParamFromString("version", att);
			a.filename = GPDatabase.extractStringParamFromString("filename", att);
			a.expirable = "true".equalsIgnoreCase(GPDatabase.extractStringParamFromString("expirable", att));
			a.has_changed = true;
			list.add(a);
			xml = xml.substring(end + "</attachment>".length());
		}
		return list;
	}
}
