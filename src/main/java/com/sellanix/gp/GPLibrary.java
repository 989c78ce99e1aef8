/*
 * Keeps one site's library of publications and their issues and attachments, stored as a single
 * serialized list in a file named GPData. The constructor picks the site's folders, loads that
 * file and selects a current publication. loadPubs then fetches the server list, merges each
 * publication through addNewIssues, saves when changedLibrary was set and downloads missing or
 * changed attachments. pubList and currentPub are shared by every method, and clearLibrary and
 * clearFileSystem set both to null. Several steps lock on a publication or its attachment list
 * while walking it.
 */
package com.sellanix.gp;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.Constants;
import com.sellanix.bookmark.ScrapbookData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class GPLibrary {

	public static String TAG = "com.sellanix.gp.GPLibrary";

	/**
	 * Only read and written through getLoadFromServer and setLoadFromServer; nothing else in this
	 * class looks at it.
	 */
	private Boolean loadFromServer = false;
	/**
	 * Replaced wholesale by loadLibrary when a saved file is read, and set to null by clearLibrary
	 * and clearFileSystem, so callers of getPubList can get null.
	 */
	private ArrayList<GPPublication> pubList = new ArrayList<GPPublication>();
	/**
	 * Publication ID asked for at construction; loadPubs uses it to pick currentPub only when it
	 * is above zero.
	 */
	public int pubID = 0;
	/**
	 * Publication chosen from pubList; it falls back to the first entry when no ID matches, and is
	 * null when the list is empty or cleared.
	 */
	public GPPublication currentPub = null;
	
	public boolean isLoading = false;
	public int siteID = 0;
	
	public String libraryPath = "";
	public String picturesPath = "";
	public String basePath = "";
	
	/**
	 * Reset at the start of loadPubs and set by addNewIssues and loadPubs whenever the merge
	 * alters stored data; loadPubs saves the library only when it is true.
	 */
	public boolean changedLibrary = false;
	
	public GPLibrary(int pubid, int sID)
	{
		siteID = sID;
		
		this.pubID = pubid;
		
		Helper.oppLog(Log.DEBUG, "oppLibrary", "starting :  pubid = " + pubid);
		
		// Site id -1 keeps the library in the application's own folders, any other site gets its own directory tree
		if(sID == -1)
		{
			// A null basePath marks the application-folder layout; buildNewDirectoryStructure
			// fills it for every other site ID.
			basePath = null;
			libraryPath = FileUtilities.createFolder(BaseGPApplication.getAppContext(), "GPLib");
	    	picturesPath = FileUtilities.createFolder(BaseGPApplication.getAppContext(), "Pictures");
	    	BaseGPApplication.AttachmentsFolderPath = FileUtilities.createFolder(BaseGPApplication.getAppContext(), "Attachments");
	    
	    	ScrapbookData.scrapBookFolderPath = FileUtilities.createFolder(BaseGPApplication.getAppContext(), "SellanixScrapbook");
	    	ScrapbookData.scrapBookPicturesFolderPath = FileUtilities.createFolder(BaseGPApplication.getAppContext(), "SellanixScrapbookPictures");
	    	ScrapbookData.scrapIssueFilePath = ScrapbookData.scrapBookFolderPath + "/IssueLib";
		}
		else
		{
			buildNewDirectoryStructure(sID);
		}
				
		Helper.oppLog(Log.DEBUG, "oppLibrary", "Loading Library: " + libraryPath + "/" + "GPData");    	
    	// A missing GPData file leaves the empty pubList from the field initializer in place; a
    	// read error is logged and also leaves it as it was.
    	loadLibrary(libraryPath, "GPData");
    	
    	
    	// readObject can return null if null was what got serialized, so the list is checked
    	// before use.
    	if (pubList == null)
		{
			Helper.oppLog(Log.DEBUG, "oppLibrary", "publist is null");
		}
    	else
    	{
	    	if (pubList.size() > 0)
	    	{
	    		boolean foundOne = false;
				Helper.oppLog(Log.DEBUG, "oppLibrary", "publication list size = " + pubList.size() + " for pubID : " + pubid);
				for (GPPublication walkPub : pubList)
				{
					if (pubid == walkPub.getPubID())
					{
						currentPub = walkPub;
						foundOne = true;
						break;
					}
				}
				
				// Example: saved publications with IDs 7 and 9 and a requested pubid of 3 give no
				// match, so currentPub becomes the publication with ID 7.
				if (foundOne == false)
				{
					currentPub = pubList.get(0);
				}
	    	}
	    	else
	    	{
	    		Helper.oppLog(Log.DEBUG, "oppLibrary", "publication list size = 0 for pubID : " + pubid);
	    		currentPub = null;
	    	}
	    	
	    	// Sorting needs two or more issues, so a one-issue list is left alone.
	    	if ((currentPub != null) && ( currentPub.getIssueList() != null) && (currentPub.getIssueList().size() > 1))    		    
	    	{
	    		Collections.sort( currentPub.getIssueList(), new DateComparator());
	    	}
	    }    	
	}
	
	/**
	 * Builds every folder under the app's files directory in a per-site folder, so site 4 gives
	 * basePath ending "/site4/" and libraryPath ending "/site4/GPLib".
	 */
	private void buildNewDirectoryStructure(int sID)
	{
		File f = BaseGPApplication.baseGPApplication.getFilesDir();
		basePath = f.getPath() + "/site" + sID + "/";
		libraryPath = basePath  + "GPLib";
		
		picturesPath =basePath  + "Pictures";
    	BaseGPApplication.AttachmentsFolderPath = basePath  + "Attachments";
    	ScrapbookData.scrapBookFolderPath = basePath  + "SellanixScrapbook";
    	// The scrapbook pictures folder sits inside the scrapbook folder here, whereas the site -1
    	// branch of the constructor creates both as sibling folders.
    	ScrapbookData.scrapBookPicturesFolderPath = ScrapbookData.scrapBookFolderPath + "/SellanixScrapbookPictures";
    	ScrapbookData.scrapIssueFilePath = ScrapbookData.scrapBookFolderPath + "/IssueLib";
    	
    	makeDirectory(libraryPath);
    	makeDirectory(picturesPath);
    	makeDirectory(BaseGPApplication.AttachmentsFolderPath);
    	makeDirectory(ScrapbookData.scrapBookFolderPath);
    	makeDirectory(ScrapbookData.scrapBookPicturesFolderPath);
	}
	
	public void makeDirectory(String path)
	{
		File f = new File(path);
		makeDirectory(f);
	}
	
	//Make directory on the device.
	public void makeDirectory(File dir)
	{
		// mkdirs returns false for a folder that already exists, so isDirectory is checked as
		// well; an existing folder counts as success.
		boolean success = (dir.mkdirs() || dir.isDirectory());
		
		if (success)
			Helper.oppLog(Log.DEBUG, "GPLibrary:makeDirectory", "directory made" + dir.getPath());
		else 
			Helper.oppLog(Log.ERROR, "GPLibrary:makeDirectory", "directory make failed" + dir.getPath());
	}
	
	
	/**
	 * Scans the attachments directory checking to see if the attachments are there or not, and also if the attachment is current.
	 * If they are not current or don't exist they will be fetched from the server
	 * 
	 * @return false if there is no library, current publication or attachment list, otherwise true
	 */
	public boolean refreshAndFetchAllAttachments()
	{
		// The static application library is checked too, because the download step below reads
		// currentPub from BaseGPApplication.library rather than from this object.
		if (BaseGPApplication.library == null)
			return Constants.NO;
			
		if (currentPub ==null)
			return Constants.NO;
		
		if (currentPub.attachmentsList  == null)
			return Constants.NO;
		
		String attachmentsPath = BaseGPApplication.AttachmentsFolderPath;
		
		// Holding the list's lock keeps addNewIssues, which locks the same list object, from
		// swapping attachments while the loop walks it.
		synchronized (currentPub.attachmentsList) 
		{
		
			for(GPAttachment newAtt : currentPub.attachmentsList)
			{
				boolean refreshAttachmentFile= Constants.NO;
		
				String attFileName = String.format("%s", newAtt.filename);
				
				// Names that resolve outside the attachments folder, such as one holding "../",
				// are logged and skipped, so nothing is deleted or written outside that folder.
				if (!isInsideFolder(attachmentsPath, attFileName))
				{
					Helper.oppLog(Log.ERROR, "refreshAndFetchAllAttachements", "Attachment name outside attachments folder: " + attFileName);
					continue;
				}
				
				// A file that is absent or empty on disk must be downloaded even when has_changed
				// is false.
				if (!FileUtilities.fileExistsAndIsNotZeroBytes(String.format("%s/%s", attachmentsPath, attFileName),Constants.YES))
				{
					refreshAttachmentFile = Constants.YES;
				}
				
				//if the file was flaged as changed, force it to be fetched
				if(newAtt.has_changed)
					refreshAttachmentFile = Constants.YES;

				if ( refreshAttachmentFile )
				{
					//Only need the delete if we know this file has changed.
					if (newAtt.has_changed)
					{
						// delete the file because we will fetch it again	
						FileUtilities.deleteFileFromDisc(String.format("%s/%s", attachmentsPath, attFileName));
						
						//Change to has_changed to false because the file is being refreshed	
						newAtt.has_changed = false;
						
						//save the library to set the has_change in memory and as an object written to the disk	
						BaseGPApplication.getLibrary().saveLibrary(BaseGPApplication.getLibrary().getLibraryPath(), "GPData");
					}
		 
					if (BaseGPApplication.library.currentPub !=null)
					{
										
						// The URL uses the publication ID from the application's current
						// publication and this attachment's ID; a null URL skips the download
						// without logging.
						String url = BaseGPApplication.urlFormatter.formatContentURL(attFileName, BaseGPApplication.library.currentPub .pubID, newAtt.attachmentID, 5);
						
						if (url != null)
						{
							// A failed download is only logged, the loop moves to the next
							// attachment and the method still returns YES.
							if (FileUtilities.FileToStorage(url, String.format("%s/%s", attachmentsPath, attFileName), null, false ) == Constants.NO)
							{
								Helper.oppLog(Log.INFO, "refreshAndFetchAllAttachements", "Error Downloading Attachment..." + attFileName);
							}
						}
					}		
				}		
			}
		}
		
		return Constants.YES;
	}
	
	
	
	
	public ArrayList<GPPublication> getPubList()
	{
		return pubList;
	}

	public void setPubList(ArrayList<GPPublication> pubList)
	{
		this.pubList = pubList;
	}
	
	
	/**
	 * Must run off the UI thread in practice since it logs on, fetches and downloads; isLoading is
	 * true for the duration and set false at both exits of the fetch branch.
	 */
	public void loadPubs(int id)
	{					
		setIsLoading(Boolean.TRUE);
		Helper.oppLog(Log.DEBUG, "oppLibrary", "loadPubs: START pubid = " + this.pubID);
			
		changedLibrary= false;
		
		if (GPUser.getLoggedOn() == false)
		{
			// A single logon attempt; if it fails, the fetch is skipped but the attachment refresh
			// below still runs against the stored library.
			GPUser.logon(BaseGPApplication.getURLFormatter());
		}
			
			
		if (GPUser.getLoggedOn() == true)
		{			
			ArrayList<GPPublication> newPubList = GPPublication.fetchPublicationList(id);
							
			// Recreates the list when clearLibrary or clearFileSystem has set it to null.
			if (pubList == null)
				pubList = new ArrayList<GPPublication>();
										
			if (newPubList != null)
			{
				for (GPPublication newPub : newPubList)
				{			
					// Publications already in pubList are merged in place by addNewIssues; only
					// publications it does not find are appended below.
					Boolean foundPub = addNewIssues(newPub, false);
										
					if (foundPub == false)
					{						
						pubList.add(newPub);
												
						// Build the issue list from the fetched publication's issue list.
						
						ArrayList<GPEdition> issueList = newPub.getIssueList();
						
						if (issueList != null)
						{
							//leave out issues with status 5
							ArrayList<GPEdition> filteredIssueList = new ArrayList<GPEdition>();
							
							for (GPEdition walkIssue: issueList)
							{
								// Example: fetched issues with statuses 1, 5 and 2 leave only the
								// status 1 and status 2 issues on the new publication.
								if (walkIssue.issueStatusID != 5)
									filteredIssueList.add(walkIssue);
							}
							
							
							newPub.issueList = filteredIssueList;
						
							if (newPub.getIssueList().size() > 1)
							{
								Collections.sort(newPub.getIssueList(), new DateComparator());
							}
						}
						
						changedLibrary = true;	
					}					
				}
			}
			
			if (changedLibrary == true)
				saveLibrary(libraryPath, "GPData");
			
			setIsLoading(Boolean.FALSE);		
						
			if (pubList == null || pubList.size() < 1)
			{					
				currentPub = null;
			}
			else 
			{
				// An existing currentPub is kept; a new one is chosen only when none was set,
				// preferring pubID and otherwise the first publication.
				if (currentPub==null)
				{
					if (pubList.size()>0)
					{
						Boolean foundOne = false;
						if (pubID > 0)
						{
							for (GPPublication walkPub : pubList)
							{
								if (pubID == walkPub.getPubID())
								{
									currentPub = walkPub;
									foundOne = true;
									break;
								}
							}
						}
						
						if (foundOne == false)
						{
							currentPub = pubList.get(0);
						}
					}
				}
			}			
		}		
		
		refreshAndFetchAllAttachments();	
		
		if(changedLibrary)				
			Helper.oppLog(Log.DEBUG, "oppLibrary", "loadPubs: END - libchanged  pubid = " + this.pubID);
		else
			Helper.oppLog(Log.DEBUG, "oppLibrary", "loadPubs: END - nochanges  pubid = " + this.pubID);

		setIsLoading(Boolean.FALSE);	
	}
	
	/**
	 * Issues are matched by issue ID, not by object, so a different instance with the same ID also
	 * removes the stored one; the library is saved after each removal.
	 */
	public void removeIssue(GPEdition theEdition)
	{
		if (theEdition != null)
		{
			for (GPPublication thePub : pubList)
			{
				synchronized (thePub)
				{
					for (GPEdition ed : thePub.getIssueList())
					{
						if (ed.getIssueID() == theEdition.getIssueID())
						{
							clearCacheForIssue(theEdition);             //remove cached images	
							
							thePub.getIssueList().remove(ed);
							saveLibrary(libraryPath, "GPData");
							// Ends the walk of this publication's issues right after the removal;
							// the outer loop still checks the remaining publications.
							break;
						}
					}
				}			
			}
		}
	}
	
	/**
	 * Deletes cached issue folders, then every file in the library and pictures folders, including
	 * the GPData file, before dropping the in-memory lists.
	 */
	public void clearLibrary()
	{
		Helper.oppLog(Log.DEBUG, "oppLibrary", "clearLibrary:BEGIN");
		
		clearCacheForAllIssues();
		
		File f = new File(libraryPath);
    	for (File fi : f.listFiles())
    	{
    		FileUtilities.deleteFileFromDisc(libraryPath, fi.getName());
    	}
    	
    	File f1 = new File(picturesPath);
    	for (File fi : f1.listFiles())
    	{
    		FileUtilities.deleteFileFromDisc(picturesPath, fi.getName());
    	}
    	
    	if (pubList != null)
    		pubList.clear();
    	pubList = null;
    	currentPub = null;
    	
    	isLoading = false;
    	
		Helper.oppLog(Log.DEBUG, "oppLibrary", "clearLibrary:END");
	}  

	// Clears the cached issue folders and empties the in-memory library
	public void clearFileSystem()
	{
		Helper.oppLog(Log.DEBUG, "oppLibrary", "clearFileSystem:BEGIN");
		
		clearCacheForAllIssues();
		
		if (pubList != null)
			pubList.clear();
    	pubList = null;
    	currentPub = null;
    	
    	isLoading = false;
		
		Helper.oppLog(Log.DEBUG, "oppLibrary", "clearFileSystem:END");
	}
	
	/**
	 * Needs pubList intact, so both clear methods call it before setting pubList to null.
	 */
	public void clearCacheForAllIssues()
	{
		Helper.oppLog(Log.DEBUG, "oppLibrary", "clearCacheForAllIssues:BEGIN");
		
		if (pubList != null)
		{
			for (GPPublication thePub : pubList)
			{
				synchronized (thePub)
				{
					for (GPEdition theEd : thePub.issueList)
					{
						clearCacheForIssue(theEd);
					}
				}
			}
			
			Helper.oppLog(Log.DEBUG, "oppLibrary", "clearCacheForAllIssues:END");
		}
	}
	
	public void clearCacheForIssue(GPEdition theEdition)
	{
		FileUtilities.deleteDirectory(theEdition._getIssueFolder());
	}
   
	
	/**
	 * With purge false it only reports whether the publication holds the issue; with purge true it
	 * also deletes the issue's contents and removes it from the publication, without saving the
	 * library.
	 */
	public boolean deleteIssue(int pubID, int issueID, boolean purge)
	{
		Helper.oppLog(Log.DEBUG, "oppLibrary", "deleteIssue:BEGIN");
		
		boolean foundIssue = false;
		
		// Nothing to find once clearLibrary or clearFileSystem has dropped the list.
		if (pubList == null)
			return foundIssue;
				
		synchronized (pubList)
		{	
			for (GPPublication oldPub : pubList) 
			{	
				synchronized (oldPub)
				{		
					if (oldPub.getPubID() == pubID)
					{					
						for (GPEdition oldIssue : oldPub.getIssueList()) 
						{				
							if (oldIssue.getIssueID() == issueID) 
							{		
								foundIssue = true;
								
								if (purge)
								{
									oldIssue.deleteIssueContents();
																	
									oldPub.removeIssue(oldIssue);
								}
								break;
							}
						}
	
							// The search stops at the first publication whose ID matches, whether
							// or not the issue was found in it.
							break;
					}
				}
				
			}
		}
		
		Helper.oppLog(Log.DEBUG, "oppLibrary", "deleteIssue:END");
		
		
		return foundIssue;
	}
	
	
	/**
	 * Merges a freshly fetched publication into the stored one with the same ID, rebuilding its
	 * issue list and attachment list and setting changedLibrary when stored data changes; the
	 * libraryChanged argument is not read. Returns whether a stored publication matched, which
	 * loadPubs uses to decide whether to append newPub instead.
	 */
	public boolean addNewIssues(GPPublication newPub, boolean libraryChanged)
	{
		Helper.oppLog(Log.DEBUG, "oppLibrary", "addNewIssues:BEGIN");
		
		boolean foundPub = false;
		
		for (GPPublication oldPub : pubList) 
		{
			synchronized (oldPub)
			{
				if (oldPub.getPubID() == newPub.getPubID())
				{
					foundPub = true;
					
					ArrayList<GPEdition> updatedIssueList = new ArrayList<GPEdition>();
					
					ArrayList<GPEdition> newpubIssueList = newPub.getIssueList();
										
					// A fetched publication with no issue list returns at once, so neither the
					// issue merge nor the attachment merge runs for it.
					if (newpubIssueList == null)
						return foundPub;
					
					for (GPEdition newIssue : newpubIssueList)
					{	
						boolean foundIssue = false;
						
						if (oldPub != null && oldPub.getIssueList() != null)
						{
							for (GPEdition oldIssue : oldPub.getIssueList())
							{							
								if (oldIssue.getIssueID() == newIssue.getIssueID())
								{
									// If the issue was deleted (status 5), then don't add it to the actual edition "in-memory-list".
									if (newIssue.issueStatusID == 5) {
										
										foundIssue = true;
										
										if(oldIssue.getDownloadState() != 1)
										{
											oldIssue.deleteFrontCoverImages();
											oldIssue.deleteIssueContents();
											oldIssue.issueStatusID = 5;
											changedLibrary = true;
										}
									}
									else if (oldIssue.getVersionNumber() == newIssue.getVersionNumber() && newIssue.getVersionNumber()!= -1)
									{
										foundIssue = true;
										
										if (oldIssue.productID.equalsIgnoreCase(newIssue.productID) == false)
										{
											changedLibrary = true;
											oldIssue.productID = newIssue.productID;		
											oldIssue.purchased = false;
										}
										
									}
									else 
									{
										if (oldIssue.getDocumentList()!= null && oldIssue.getDocumentList().size() > 0)
										{
											// A version of -1 keeps the stored issue and only
											// refreshes its metadata, unless its download state is
											// 1.
											if (newIssue.getVersionNumber() == -1 )
											{
												foundIssue = true;			
												
												if(oldIssue.getDownloadState() != 1)
												{
													oldIssue.refreshIssueMetaData();	
												}
												
											}
											else if(newIssue.getVersionNumber() != -1)
											{
												// document has changed
				
												if (oldIssue.hasChanged == false)
												{												
													oldIssue.deleteFrontCoverImages();
													
													changedLibrary = true;
												}
												
												// A different version marks the stored issue as
												// changed and keeps it; its cover images are deleted
												// only the first time the change is seen.
												oldIssue.hasChanged = true;
												foundIssue = true;
											}
										}
									}
									break;
								}
							}
						}
						
						// Issues not matched above, other than status 5, are new or replace stored
						// issues without documents. Example: stored issues 10 (version 2) and 11
						// (version 3, with documents) against fetched 10 (version 2) and 12 give
						// updatedIssueList [12], and 10 and 11 are added back in the merge.
						if (foundIssue == false && newIssue.issueStatusID != 5)
						{
							updatedIssueList.add(newIssue);
							changedLibrary = true;
							newIssue.deleteFrontCoverImages();	
						}			
					}
					
					// If any of the old issues are still valid (they weren't updated and weren't deleted)
					// then we need to add them to the list
					
					ArrayList<GPEdition> mergeIssueList = new ArrayList<GPEdition>();
					
					if (oldPub != null && oldPub.getIssueList()!= null)
					{
						for (GPEdition oldIssue : oldPub.getIssueList())
						{
							// A stored issue left at status 5 is not carried into the rebuilt
							// list.
							if(oldIssue.issueStatusID == 5)
							{
								// do nothing... this issue is dead
							}
							else 
							{
								Boolean foundIssue = false;
								for (GPEdition newIssue : updatedIssueList)
								{							
									if (oldIssue.getIssueID() == newIssue.getIssueID())
									{
										foundIssue = true;
										break;
									}							
								}
								
								if (foundIssue == false)
									mergeIssueList.add(oldIssue);
							}
						}
					}
					
					if (mergeIssueList.size() > 0)
					{
						updatedIssueList.addAll(mergeIssueList);
					}
							
					//Sort the list by pubDate
		 			Collections.sort(updatedIssueList, new DateComparator());
					
		 			
	    			oldPub.issueList = updatedIssueList;
		    			    			   
					
	    			/************************************************************************************************************************************
	    			 * Compare attachments list
	    			 ************************************************************************************************************************************/
							
					ArrayList<GPAttachment> updatedAttachments = new ArrayList<GPAttachment>();
					
					// Collects fetched attachments whose ID and version pair is not stored.
					// Example: stored A v1 and B v1 against fetched A v2, B v1 and C v1 give A v2
					// and C v1.
					synchronized (newPub.attachmentsList)
					{
						for (GPAttachment newAtt : newPub.attachmentsList)
						{
							boolean found = false;
						
							for (GPAttachment oldAtt : oldPub.attachmentsList)
							{
								if (oldAtt.attachmentID == newAtt.attachmentID && oldAtt.attachmentVersion==newAtt.attachmentVersion)
								{
									found=true;
								}
							}
						
							if (!found)
							{
								updatedAttachments.add(newAtt);
							}
						}
					}	
					
					if (updatedAttachments.size() > 0)
					{							
						ArrayList<GPAttachment> mergeAttList = new ArrayList<GPAttachment>();
						
						synchronized (oldPub.attachmentsList)
						{
							for (GPAttachment oldAtt : oldPub.attachmentsList)
							{	
								boolean foundAttachment = false;
								
								for (GPAttachment newAtt : updatedAttachments)
								{									
									// Stored attachments are dropped when an updated one shares
									// their ID, so in the example above the result is B v1, A v2,
									// C v1.
									if (oldAtt.attachmentID == newAtt.attachmentID)
									{
										foundAttachment = true;
										break;
									}
										
								}
								
								if (foundAttachment == false)
								{
									mergeAttList.add(oldAtt);
								}
							}
						}
						mergeAttList.addAll(updatedAttachments);
					
						oldPub.attachmentsList = mergeAttList;
						
						changedLibrary = true;
					}
											
					
					/************************************************************************************************************************************
		    	   	 * Determine if any expirable attachments are no longer listed, if so delete them from the attachment list
		    	   	 ************************************************************************************************************************************/				
	
					ArrayList<GPAttachment> nonExpiredList = new ArrayList<GPAttachment>();
					
					synchronized (oldPub.attachmentsList)
					{
						for (GPAttachment att : oldPub.attachmentsList)
						{
							// An expirable attachment whose ID no longer appears in the fetched
							// list has its file deleted and is left out; a non-expirable one is
							// kept even when the server no longer lists it.
							if(att.expirable && isExpired(att.attachmentID, newPub.attachmentsList))
							{
								String expiredName = String.format("%s", att.filename);
								if (isInsideFolder(BaseGPApplication.AttachmentsFolderPath, expiredName))
								{
									FileUtilities.deleteFileFromDisc(String.format("%s/%s", BaseGPApplication.AttachmentsFolderPath, expiredName));
								}
								changedLibrary = true;
							}
							else
								nonExpiredList.add(att);
						}
					}	
						
					// The kept attachments are copied back into the same list object rather than
					// assigning a new list.
					oldPub.attachmentsList.clear();
					oldPub.attachmentsList.addAll(nonExpiredList);
				}
			}
		}
		
		Helper.oppLog(Log.DEBUG, "oppLibrary", "addNewIssues:END");
		
		return foundPub;
	}	
	
	
	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first; requiring the
	 * separator after the base rejects a name that resolves to the folder itself or to a sibling
	 * such as "Attachments2". Any IOException counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String name)
	{
		try
		{
			String base = new File(String.valueOf(folder)).getCanonicalPath();
			String target = new File(String.valueOf(folder), name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Returns true when no attachment in the given list has the ID, so an empty list makes every
	 * expirable attachment count as expired.
	 */
	public boolean isExpired(int attid, ArrayList< GPAttachment> newpub)
	{
				
		for(GPAttachment newAtt : newpub)
		{
			if(newAtt.attachmentID == attid)
				return false;
		}
		
		return true;
	}
	
	
	/**
	 * Puts a single issue into the stored publication with the same publication ID, replacing any
	 * stored issue with that issue ID, then re-sorts by date. foundIssue is never set true here,
	 * so newIssue is always added; for a replaced issue whose download state is not 1, streamVideo
	 * is carried over and the old object's state is set to 5. The library is not saved.
	 */
	public boolean addNewIssue(GPEdition newIssue)
	{
		Helper.oppLog(Log.DEBUG, "oppLibrary", "addNewIssue:BEGIN");
		
		boolean foundPub = false;
		
		for (GPPublication oldPub : pubList) 
		{
			synchronized (oldPub)
			{
				if (oldPub.getPubID() == newIssue.getPubID())
				{
					foundPub = true;
					
					ArrayList<GPEdition> updatedIssueList = new ArrayList<GPEdition>();
											
					boolean foundIssue = false;
									
					for (GPEdition oldIssue : oldPub.getIssueList()) 
					{	
												
						if (oldIssue.getIssueID() == newIssue.getIssueID())
						{
							if(oldIssue.getDownloadState() == 1)
							{
								foundIssue = false;
							}
							else
							{		
								//Carry the old issue's setting over to the new issue so it isn't lost
								
								newIssue.streamVideo = oldIssue.streamVideo;
								
								oldIssue.setDownloadState(5);
							}
							
							break;
						}					
					}
					
					if (foundIssue == false )
						updatedIssueList.add(newIssue);
					
					// If any of the old issues are still valid (they weren't updated)
					// then we need to add them to the list
					
					ArrayList<GPEdition> mergeIssueList = new ArrayList<GPEdition>();
						
					// Every stored issue whose ID is not in updatedIssueList is kept, so the
					// stored issue with newIssue's ID is the only one dropped.
					for (GPEdition oldIssue : oldPub.getIssueList())
					{
						Boolean foundInUpdated = false;
						for (GPEdition updatedIssue : updatedIssueList)
						{							
							if (oldIssue.getIssueID() == updatedIssue.getIssueID())
							{
								foundInUpdated = true;
								break;
							}							
						}
						
						if (foundInUpdated == false)
							mergeIssueList.add(oldIssue);
					}
						
					if (mergeIssueList.size() > 0)
					{
						updatedIssueList.addAll(mergeIssueList);
					}
							
					//Sort the list by pubDate
		 			Collections.sort(updatedIssueList, new DateComparator());
					
	    			oldPub.setIssueList(updatedIssueList);
				}
			}
		}
		
		Helper.oppLog(Log.DEBUG, "oppLibrary", "addNewIssue:END");
		
		return foundPub;
	}
	
	/**
	 * Serializes the whole pubList, so every GPPublication and everything it references must be
	 * Serializable; returns true only when writeObject finished without an IOException.
	 */
	public Boolean saveLibrary(String folder, String filename)
	{
		Boolean ret = false;
	     
		ObjectOutputStream oo = null;
		FileOutputStream fos = null;
		
	    try 
	    {
	    	// The previous file is removed first, so the stream writes a new file rather than
	    	// appending to the old one.
	    	FileUtilities.deleteFileFromDisc(folder, filename); 			    				
	    	
	    	File file = new File(folder, filename);		

	    	fos = new FileOutputStream(file);
	    	oo = new ObjectOutputStream(fos);	  
	    	
	    	oo.writeObject(pubList);
	    	
	    	//If it gets to this point then the save was successful
	    	ret = true;
	    }
	    
	    catch (IOException ioex )
	    {
	    	Helper.oppLog(Log.ERROR, TAG + " : saveLibrary ", ioex.toString());
	    }
	    finally
	    {
	      
	    	try 
			{
				// The object stream is flushed and closed before the file stream it wraps.
				if (oo != null)
				{
					oo.flush();  
					oo.close();
				}

				if (fos != null)
				{
					fos.close();
				}
				
			} 
	    	catch (IOException e) 
			{
				e.printStackTrace();
			}
	    }
	    
		return ret;
	    
	}

	
	
	
	/**
	 * loads a library from disk
	 * @param folder folder holding the library file
	 * @param filename name of the library file
	 * @return false if reading the library failed, otherwise true
	 */
	public Boolean loadLibrary(String folder, String filename)
	{
		Boolean retval = true;
	     
		ObjectInputStream oi = null;
		FileInputStream fis = null;
		
		try 
		{
			File file = new File(folder, filename);						
			
			//nothing to load if the file doesn't exist
			if (file.exists() == false)
			{
				// A missing file is not an error and returns true without touching pubList.
				return retval;
			}
			
			fis = new FileInputStream(file);
			oi = new ObjectInputStream(fis);

			// The cast is unchecked; a file holding some other type passes here and fails later
			// where its elements are used as GPPublication.
			pubList = (ArrayList<GPPublication>) oi.readObject();
			
		} 
		catch (Exception e)
		{
			Helper.oppLog(Log.ERROR, TAG + " : loadLibrary ", e.toString());
			// Any failure, including a missing class or a corrupt stream, is caught, logged and
			// reported as false, and pubList keeps its earlier value.
			retval = false;
		}   
		finally
		{
			try
			{
				if (oi != null) oi.close();
				if (fis != null) fis.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return retval;
	}
	
	public String getLibraryPath()
	{
		return libraryPath;
	}
	
	public Boolean getIsLoading()
	{
		return isLoading;
	}

	public void setIsLoading(Boolean isLoading)
	{
		this.isLoading = isLoading;
	}
	
	public Boolean getLoadFromServer()
	{
		return loadFromServer;
	}

	public void setLoadFromServer(Boolean loadFromServer)
	{
		this.loadFromServer = loadFromServer;
	}

	
	
	/**
	 * Returns a site's root folder from the app files directory: a positive ID gives files/<id>,
	 * -2 gives files/_voucher_issues_, and any other ID gives the files directory itself. This
	 * layout differs from buildNewDirectoryStructure, which uses a "site" prefix.
	 */
	public static String calculateBasePath(int sID)
	{
		String sitePath;
		
		if(sID > 0)
		{
			//some other site
			sitePath = String.format("%s/%d", BaseGPApplication.getAppContext().getFilesDir().getPath(),sID);
		}
		else if(sID == -2)
		{
			sitePath = String.format("%s/_voucher_issues_", BaseGPApplication.getAppContext().getFilesDir().getPath());
		}
		else
		{
			//my site
			sitePath = BaseGPApplication.getAppContext().getFilesDir().getPath();
		}
		
		
		//for our standalone apps the site path will end with files
		if(sitePath.endsWith("files"))
		{
			// Cuts six characters, the word files and the separator before it, so
			// "/data/app/files" becomes "/data/app"; only paths ending exactly with "files" are
			// trimmed.
			sitePath = sitePath.substring(0,sitePath.length()-6);
		}
		
		return sitePath;
	}
	
}
