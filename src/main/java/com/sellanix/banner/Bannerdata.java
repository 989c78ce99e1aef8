package com.sellanix.banner;

/**
 * One banner: the attachment it comes from and, once known, that attachment's file name.
 */
public class Bannerdata
{
	public String url = "";
	public int attachement_id;
}
