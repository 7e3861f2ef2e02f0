/*
 * Runs a NanoHTTPD server on HTTPSERVER_PORT and answers each request with the whole file whose
 * path is the URI, using a MIME type picked from the extension.
 */
package com.ralsadex.multiscreen.mediaserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

import tcl.smart.connectapi.IpMessageConst;

/**
 * Serves the phone's files over HTTP so that the TV can fetch what it is asked to play: the
 * request's path is the file's path.
 */
public class MediaServer extends NanoHTTPD {

	public MediaServer()
	{
		super(IpMessageConst.HTTPSERVER_PORT);
	}

	@Override
	public Response serve(IHTTPSession session)
	{
		File file = new File(session.getUri());
		try {
			return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
					new FileInputStream(file), file.length());
		} catch (IOException e) {
			// A missing or unreadable file fails to open and gets a 404.
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
		}
	}
}
