/*
 * Moves files between the device and a server over HttpURLConnection: fresh and resumed uploads, a
 * multipart upload of an in-memory byte array, and downloads into memory or onto disk. The upload
 * entry points first test whether the file decodes as a bitmap. Images go up as a series of
 * separate POSTs, one per 60 KB piece, each with Range, contentSize and RangeType headers. Other
 * files go up as one chunked-streaming POST whose body postLargeFileByPiece writes. Each POST's
 * XML reply goes through parseSimpleXML, and the int-returning methods report 0 for success and -1
 * for failure, while a pause detected on the shared Interruptable raises InterruptedException.
 */
package cn.mivaro.translator.util;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.mivaro.translator.bean.share.NewContent;
import cn.mivaro.translator.bean.share.UploadContentInfo;
import cn.mivaro.translator.bean.share.UploadResult;
import cn.mivaro.translator.bean.translate.DownloadFileReq;
import cn.mivaro.translator.bean.translate.DownloadFileResp;
import cn.mivaro.translator.bean.translate.UpFileFirstResultResp;
import cn.mivaro.translator.bean.translate.UploadFileReq;
import cn.mivaro.translator.bean.translate.UploadFileResp;
import cn.mivaro.translator.http.HttpHandler;
import cn.mivaro.translator.http.SCRequest;
import cn.mivaro.translator.http.SCResponse;
import cn.mivaro.translator.util.interruptable.Interruptable;
import cn.mivaro.translator.util.interruptable.InterruptedException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FileTransfer {
	private static final String TAG =FileTransfer.class.getName();
	
	/**
	 * Polled between pieces in every transfer loop; never null after construction, because a null
	 * constructor argument is replaced with a no-op implementation.
	 */
	private Interruptable interruptable;
	/**
	 * Each transfer sets this per-thread slot to its bean or task ID on entry and removes it in
	 * finally, so the value does not outlive the call on a reused thread.
	 */
	private ThreadLocal<Object> localResult = new ThreadLocal<Object>();
	
	/**
	 * A null interruptable is allowed; the substitute below lets every loop run until its stream
	 * ends.
	 */
	public FileTransfer(Interruptable interruptable) {
		
		if (interruptable == null) {
			this.interruptable = new Interruptable() {
				
				@Override
				public boolean isInterrupted() {
					// Always false, so no transfer driven by this default is ever paused.
					return false;
				}
				
				@Override
				public void interrupt() {
				
				}
				
				@Override
				public void attachThread(Thread t) {
				
				}
				
				@Override
				public Thread attachedThread() {
					return Thread.currentThread();
				}
			};
			
		} else {
			this.interruptable = interruptable;
		}
		
	}
	
	/**
	 * Routes by content, not by extension: a file whose header decodes as a bitmap takes the
	 * piecewise image path, and anything else takes the single chunked POST.
	 */
	public int upLoadFile(UpFileFirstResultResp bean,int index,int startPoint,SCResponse<UploadFileResp> response,SCRequest<UploadFileReq> uploadRequest){
		
		UploadContentInfo uploadContentInfo = uploadRequest.getRequest().getUploadContentList()[index];
		String filePath = uploadContentInfo.getFilePath();
		File f = new File(filePath);
		
		Log.i(TAG, "" + isImage(f.getAbsolutePath()));
		
		if(isImage(f.getAbsolutePath())){
			return uploadImage(bean, index, startPoint, uploadRequest);
		}else{
			return uploadFileChunked(bean, index, startPoint, uploadRequest);
		}
		
	}
	
	/**
	 * Sends the file from startPoint onward, one POST per buffer read, and advances startPoint
	 * after each piece so the next Range header continues where the last ended.
	 */
	private int uploadImage(UpFileFirstResultResp bean,int index,int startPoint,SCRequest<UploadFileReq> uploadRequest) {
		boolean conti = true;
		localResult.set(bean);
		UploadContentInfo uploadContentInfo = uploadRequest.getRequest().getUploadContentList()[index];
		String filepath = uploadContentInfo.getFilePath();
		String fileName = null;
		try{
			
			// Re-reads the name's bytes in the platform charset as ISO-8859-1, so each byte
			// becomes one char when it is placed in the Content-Type header.
			fileName = new String(uploadContentInfo.getContentName().getBytes(),"ISO-8859-1");
		}catch (UnsupportedEncodingException e1) {
			fileName = uploadContentInfo.getContentName();
		}
		
		InputStream in = null;
		try{
			File f = new File(filepath);
			// A filepath that is not a regular file is treated as a directory holding fileName.
			if(!f.isFile()){
				f = new File(filepath + File.separator + fileName);
			}
			in = new FileInputStream(f);
			// totalSize is the full file length, and startPoint counts the bytes the server
			// already holds, so skip positions the stream at the first unsent byte.
			int totalSize = (int) f.length();
			in.skip(startPoint);
			
			// 1024 * 60 = 61440 bytes, so each read of up to that size becomes one POST.
			byte[] buf = new byte[1024 * 60];
			for (int count = in.read(buf); count > 0 && !interruptable.isInterrupted(); count = in
					.read(buf)) {
				
				// Example: a 150000-byte file from offset 0 gives pieces 0-61439 and 61440-122879
				// with RangeType 1, then 27120 bytes at 122880-149999, where 122880 + 27120 >=
				// 150000 makes it the last piece, with RangeType 2 and contentSize 150000.
				boolean lastPiece = (startPoint + count)>=totalSize ? true : false;
				
				URL url = new URL(bean.getUploadResult().getRedirectionUrl());
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.addRequestProperty("charset", "UTF-8");
				con.setRequestMethod("POST");
				con.setDoInput(true);
				con.setDoOutput(true);
				
				String rcsToken = MyApp.rcsToken;
				String userName = MyApp.userName;
				String accessName = MyApp.accessName;
				HttpHandler.makeAuthInfo(con ,accessName, userName, rcsToken,1);
				
				con.addRequestProperty("Content-Type", "image/jpeg;name=" + fileName);
				con.addRequestProperty("Range", "bytes=" + startPoint + "-" + (startPoint+count-1));
				// Non-final pieces report the running end offset as contentSize; only the last
				// piece reports the whole file size.
				con.addRequestProperty("contentSize", "" + (lastPiece ? totalSize : (startPoint+count)));
				con.addRequestProperty("UploadtaskID", bean.getUploadResult().getUploadTaskID());
				con.addRequestProperty("Content-Length", ""+count);
				con.addRequestProperty("RangeType", lastPiece ? "2" : "1");
				con.addRequestProperty("Connection", "keep-alive");
				String filePath = uploadContentInfo.getFilePath();
		         // Checked before connect, so a missing path returns before any body for this
		         // piece is sent.
		         if (TextUtils.isEmpty(filePath)) {
		             return -1;
		         }
		         con.connect();
		         OutputStream out = con.getOutputStream();
				out.write(buf, 0, count);
				out.flush();
				out.close();
				Log.i(TAG, "===alex-debug-con.getResponseCode(): " + con.getResponseCode());
				// A failed reply only clears conti; the loop still sends the remaining pieces, and
				// the method returns -1 after the last one.
				int resultParse = parseSimpleXML(con.getInputStream());
				con.disconnect();
				if(resultParse == -1){
					conti = false;
				}
				
				startPoint += count;
			}
		}catch (Exception e) {
			e.printStackTrace();
			conti = false;
		}finally{
			localResult.remove();
			closeQuietly(in);
		}
		// Tested after the stream is closed in finally, so a pause surfaces as
		// InterruptedException rather than as the -1 return.
		if (interruptable.isInterrupted()) {
			throw new InterruptedException("user paused.");
		}
		return conti ? 0 : -1;
	}
	
	/**
	 * Opens one POST in chunked streaming mode and lets postLargeFileByPiece write the whole body
	 * from startPoint, then reads the server's verdict from the same connection.
	 */
	private int uploadFileChunked(UpFileFirstResultResp bean,int index,int startPoint,SCRequest<UploadFileReq> uploadRequest) {
		localResult.set(bean);
		NewContent[] contents = bean.getUploadResult().getNewContentIDList();
		UploadContentInfo uploadContentInfo = uploadRequest.getRequest().getUploadContentList()[index];
		InputStream in = null;
		
		try {
			URL url = new URL(bean.getUploadResult().getRedirectionUrl());
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// 设置字符编码连接参数
			con.addRequestProperty("charset", "UTF-8");
			// 设置请求方式为post
			con.setRequestMethod("POST");
			
			con.setDoInput(true);
			con.setDoOutput(true);
			
			String rcsToken = MyApp.rcsToken;
			String userName = MyApp.userName;
			String accessName = MyApp.accessName;
			HttpHandler.makeAuthInfo(con, accessName, userName,
					rcsToken,1);
			
			// The name comes from the server's content list at the same index as the request
			// entry, not from the request itself.
			String fileName = new String(contents[index].getContentName().getBytes(), "ISO-8859-1");
			
			con.addRequestProperty("Content-Type", "*/*;name=" + fileName);
			con.addRequestProperty("UploadtaskID", bean.getUploadResult().getUploadTaskID());
			// Chunked mode sends the body in 10240-byte chunks without buffering it all, because
			// the exact body length is not known in advance when compression may apply.
			con.setChunkedStreamingMode(1024*10);
			
			
			String filePath = uploadContentInfo.getFilePath();
	         if (TextUtils.isEmpty(filePath)) {
	             return -1;
	         }
	         File f = new File(filePath);
	         in = new FileInputStream(f);
	         
	         // available() can report 0 for some streams, so the file length is used as a
	         // fallback.
	         int totalSize = in.available();
	         if(totalSize == 0)
	        	 totalSize = (int) f.length();
	         
	         // Example: a 200 KB .txt file gives 204800 >= 102400 and is compressed; a 50 KB .txt
	         // or any size .pdf is sent as is.
	         boolean isGzip = ((f.getName().endsWith(".doc") || f.getName().endsWith(".txt")) && in.available() >= 1024*100) ? true : false;
	         
	         if(isGzip){
	        	 con.addRequestProperty("Content-Encoding","gzip");
		         
		         byte[] data=new byte[10*1024];
		         ByteArrayOutputStream bout=new ByteArrayOutputStream();
		         // The whole file is compressed into memory and the input stream is swapped for
		         // the compressed bytes, so totalSize and the bytes postLargeFileByPiece reads are
		         // both compressed sizes.
		         GZIPOutputStream gout=new GZIPOutputStream(bout);
		         int len=0;
		         
		         while((len=in.read(data))!=-1){
		             gout.write(data, 0, len);
		         }
		         gout.close();
		         in.close();
		         byte[] gzip = bout.toByteArray();
		         in = new ByteArrayInputStream(gzip);
		         totalSize = gzip.length; 
	         }
	         // Range, contentSize and Content-Length come from the request's declared size;
	         // example: contentSize 500000 resumed at 100000 gives Content-Length 400000.
	         con.addRequestProperty("Range", "bytes=" + startPoint + "-" + uploadContentInfo.getContentSize());
             con.addRequestProperty("contentSize", uploadContentInfo.getContentSize() + "");
             con.addRequestProperty("Content-Length", (uploadContentInfo.getContentSize() - startPoint) + "");
	
	         // The upload resumes at startPoint, the same offset the Range header names, so
	         // postLargeFileByPiece skips the bytes already uploaded.
	         int result = postLargeFileByPiece(uploadRequest, startPoint, con, in, isGzip, totalSize);
	         if(result == -1)
	        	 return -1;
	         
			// Only reached after the body is fully written; reading the input stream is what
			// completes the request.
			int resultParse = parseSimpleXML(con.getInputStream());
			
			
			if(resultParse == -1){
				return -1;
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}finally{
			localResult.remove();
			closeQuietly(in);
		}
			
		return 0;
	
	}
	
	
	/**
	 * Sends datas once per content entry as a multipart/related body with three parts: an
	 * uploadCode part, a Filename part and the file bytes.
	 */
	public int upLoadFile(UploadResult upresult, byte[] datas){
		
		boolean conti = true;
		
		HttpURLConnection con = null;
		OutputStream out = null;
		
		try {
			
			NewContent[] contents = upresult.getNewContentIDList();
			// Every content entry gets its own POST carrying the same datas, with only the file
			// name changed. Each connection is closed once its result is read; finally closes
			// the one a failure left open.
			for (int idx = 0; idx < contents.length; idx++) {
				
				String fileName = contents[idx].getContentName();
				
				URL url = new URL(upresult.getRedirectionUrl());
				con = (HttpURLConnection) url.openConnection();
				// 设置字符编码连接参数
				con.addRequestProperty("charset", "UTF-8");
				// 设置请求方式为post
				con.setRequestMethod("POST");
				
				con.setDoOutput(true);
				
				String rcsToken = MyApp.rcsToken;
				String userName = MyApp.userName;
				String accessName = MyApp.accessName;
				HttpHandler.makeAuthInfo(con, accessName, userName,
						rcsToken,1);
				
				int length = datas.length;
				// The header declares the bare boundary, while each part in the body starts with
				// "--" plus the boundary, and the end marker adds a trailing "--", as MIME
				// multipart requires.
				String bondary = "---------------------------7d9950509b4";
				con.addRequestProperty("Content-Type",
						"multipart/related;" + "boundary=\"".concat(bondary) + '\"');
				bondary = "--".concat(bondary); // 分块头信息
				String endbound = "\r\n".concat(bondary).concat("--\r\n");
				StringBuffer metaHeader = new StringBuffer();
				metaHeader.append(bondary)
						.append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
						.append(fileName)
						.append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				String meta = metaHeader.toString();
				
				// datas is always sent whole, so Range spans 0 to length-1 and contentSize equals
				// its length.
				con.addRequestProperty("Range", "bytes=0-" + (length-1));
				con.addRequestProperty("contentSize", "" + length);
				con.addRequestProperty("UploadtaskID", upresult.getUploadTaskID());
				
				String fileDes = bondary
						+ "\r\nContent-Disposition:form-data; name=\"Filename\""
						+ "\r\n\r\n" + fileName + "\r\n";
				
				String uploadCodeDescription = bondary + "\r\nContent-Disposition:form-data; name=\"uploadCode\"\r\n\r\n";
				// The upload code is the user name and the task ID joined by a colon, then
				// Base64-encoded and followed by CRLF.
				String ucc = MyApp.userName + ":" + upresult.getUploadTaskID();
				String uploadCodeContent = Base64.encodeToString(ucc.getBytes("UTF-8"), 2) + "\r\n";
				
				// Sums the UTF-8 byte length of every piece written below; fixed-length streaming
				// fails the write if the bytes actually sent differ from this total.
				int len = meta.getBytes("UTF-8").length + length + endbound.getBytes("UTF-8").length + uploadCodeDescription.getBytes("UTF-8").length + uploadCodeContent.getBytes("UTF-8").length + fileDes.getBytes("UTF-8").length;
				con.addRequestProperty("Content-Length", "" + len);
				con.setFixedLengthStreamingMode(len);
				
				con.connect();
				
				out = con.getOutputStream();
				// The write order (upload code, file name, file part header, data, end boundary)
				// must match the pieces counted in len.
				out.write(uploadCodeDescription.getBytes("UTF-8"));
				out.write(uploadCodeContent.getBytes("UTF-8"));
		        out.write(fileDes.getBytes("UTF-8"));
				out.write(meta.getBytes("UTF-8"));
				out.write(datas, 0 , length);
				out.write(endbound.getBytes("UTF-8"));
				out.flush();
				out.close();
				
				int resultParse = parseSimpleXML(con.getInputStream());
				con.disconnect();
				if(resultParse == -1){
					conti = false;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			conti = false;
		} catch (IOException e) {
			e.printStackTrace();
			conti = false;
		}finally{
			closeQuietly(out);
			// If the loop never opened a connection, con is null and the empty catch absorbs the
			// resulting exception.
			try {
				con.disconnect();
			} catch(Exception e) {
				
			}
		}
		
		return conti ? 0 : -1;
		
	}
	
	
	/**
	 * Resumes an upload by task ID and URL instead of a response bean; startPoint arrives as a
	 * decimal string that the callees parse.
	 */
	public int resumeUpLoadFile(SCRequest<?> nDRequest,
								String url,
								String takID,
								String filepath,
								String fileName,
								String startPoint,
								String contentName){
		
		File f = new File(filepath);
		if(!f.isFile()){
			f = new File(filepath + File.separator +fileName);
		}
		if(isImage(f.getAbsolutePath())){
			return resumeUploadImage(nDRequest,url, takID, filepath, fileName, startPoint, contentName);
		}else{
			return resumeUploadFileChunked(nDRequest, url, takID, filepath, fileName, startPoint, contentName);
		}
	}
	
	/**
	 * Same piecewise image upload as uploadImage, but it also sends an UploadName header and keeps
	 * its running offset in sp.
	 */
	private int resumeUploadImage(SCRequest<?> nDRequest,
								String url,
								String takID,
								String filepath,
								String fileName,
								String startPoint,
								String contentName){
		boolean conti = true;
		localResult.set(takID);
		InputStream in = null;
		try{
			// A non-numeric startPoint throws here and is turned into -1 by the catch below.
			int sp = Integer.parseInt(startPoint);
			File f = new File(filepath);
			if(!f.isFile()){
				f = new File(filepath + File.separator +fileName);
			}
			in = new FileInputStream(f);
			int totalSize = (int) f.length();
			in.skip(sp);
			
			byte[] buf = new byte[1024 * 60];
			for (int count = in.read(buf); count > 0 && !interruptable.isInterrupted(); count = in.read(buf)) {
				boolean lastPiece = (sp + count)>=totalSize ? true : false;
				URL u = new URL(url);
				
				HttpURLConnection con = (HttpURLConnection) u.openConnection();
				con.addRequestProperty("charset", "UTF-8");
				con.setRequestMethod("POST");
				con.setDoInput(true);
				con.setDoOutput(true);
				
				String rcsToken = MyApp.rcsToken;
				String userName = MyApp.userName;
				String accessName = MyApp.accessName;
				HttpHandler.makeAuthInfo(con ,accessName, userName, rcsToken,1);
				con.addRequestProperty("Content-Type", "*/*;name=" + new String(fileName.getBytes(),"ISO-8859-1"));
				con.addRequestProperty("Range", "bytes=" + sp + "-" + (sp + (count -1)));
				con.addRequestProperty("ContentSize", "" + (lastPiece ? totalSize : (sp+count)));
				con.addRequestProperty("UploadtaskID", takID);
				con.addRequestProperty("Content-Length", "" + count);
				con.addRequestProperty("UploadName", "contentName=" + contentName);
				con.addRequestProperty("Connection", "keep-alive");
				con.addRequestProperty("RangeType", lastPiece ? "2" : "1");
				con.connect();
				
				OutputStream out = con.getOutputStream();
				out.write(buf, 0, count);
				out.flush();
				out.close();
				
				int resultParse = parseSimpleXML(con.getInputStream());
				con.disconnect();
				if(resultParse == -1){
					conti = false;
				}
				sp += count;
			}
		}catch (Exception e) {
			e.printStackTrace();
			conti = false;
		}finally{
			localResult.remove();
			closeQuietly(in);
		}
		if (interruptable.isInterrupted()) {
			throw new InterruptedException("user paused.");
		}
		return conti ? 0 : -1;
		
	}
	
	/**
	 * Single-POST resume for non-images; the body comes from the raw file, since isGzip stays
	 * false in this method.
	 */
	private int resumeUploadFileChunked(SCRequest<?> nDRequest,
			String url,
			String takID,
			String filepath,
			String fileName,
			String startPoint,
			String contentName){
		boolean conti = true;
		localResult.set(takID);
		InputStream in = null;
		
		try {
			URL u = new URL(url);
			
			HttpURLConnection con = (HttpURLConnection) u.openConnection();
			con.addRequestProperty("charset", "UTF-8");
			con.setRequestMethod("POST");
			con.setDoInput(true);
			con.setDoOutput(true);
			
			
			File f = new File(filepath);
	         if(!f.isFile()){
	 			f = new File(filepath + File.separator +fileName);
	 		}
	         
	         in = new FileInputStream(f);
	         
	         boolean isGzip = false;
	         
			String rcsToken = MyApp.rcsToken;
			String userName = MyApp.userName;
			String accessName = MyApp.accessName;
			HttpHandler.makeAuthInfo(con ,accessName, userName, rcsToken,1);
			
			con.addRequestProperty("Content-Type", "*/*;name=" + new String(fileName.getBytes(),"ISO-8859-1"));
			con.addRequestProperty("UploadtaskID", takID);
			con.addRequestProperty("UploadName", "contentName=" + contentName);

			// For an image, the fixed length is the bytes left after startPoint; otherwise
			// 10240-byte chunks are used.
			if(isImage(f.getAbsolutePath())){
				 con.setFixedLengthStreamingMode(in.available() - Integer.parseInt(startPoint));
			}else{
				con.setChunkedStreamingMode(1024 * 10);
			}

	         
	         int totalSize = in.available();
	         
	         if(isGzip){
	        	 con.addRequestProperty("Content-Encoding","gzip");
		         
		         byte[] data=new byte[10*1024];
		         ByteArrayOutputStream bout=new ByteArrayOutputStream();
		         GZIPOutputStream gout=new GZIPOutputStream(bout);
		         int len=0;
		         
		         while((len=in.read(data))!=-1){
		             gout.write(data, 0, len);
		         }
		         gout.close();
		         in.close();
		         byte[] gzip = bout.toByteArray();
		         in = new ByteArrayInputStream(gzip);
		         totalSize = gzip.length;
		         con.addRequestProperty("Range", "bytes=" + startPoint + "-" + gzip.length);
		         con.addRequestProperty("contentSize", gzip.length+"");
		         con.addRequestProperty("Content-Length", gzip.length + "");
	         }else{
	        	 // Example: a 300000-byte file resumed at 100000 sends Range bytes=100000-300000,
	        	 // contentSize 300000 and Content-Length 200000.
	        	 con.addRequestProperty("Range", "bytes=" + startPoint + "-" + in.available());
		         con.addRequestProperty("contentSize", in.available() + "");
		         con.addRequestProperty("Content-Length", (in.available() - Integer.parseInt(startPoint)) + "");
	         }
	         
	         if(totalSize == 0) {
	        	 totalSize = (int) f.length();
	         }
	        con.connect();
	
	        // A failed body write still falls through to reading the reply; either failure yields
	        // -1.
	        int result = postLargeFileByPiece(nDRequest, Integer.parseInt(startPoint), con, in, isGzip, totalSize);
	        if(result == -1)
	        	conti = false;
	         
			int resultParse = parseSimpleXML(con.getInputStream());
			
			if(resultParse == -1){
				conti = false;
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			conti = false;
		} catch (IOException e) {
			e.printStackTrace();
			conti = false;
		}finally{
			localResult.remove();
			closeQuietly(in);
		}
		return conti ? 0 : -1;
		
	}
	
	/**
	 * With inJustDecodeBounds only the header is read and no pixels are allocated; BitmapFactory
	 * leaves outWidth at -1 when the file cannot be decoded, so any non-image or missing file
	 * counts as not an image.
	 */
	private boolean isImage(String absolutePath){
		BitmapFactory.Options outOptions = new BitmapFactory.Options();
		outOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(absolutePath, outOptions);

		return outOptions.outWidth != -1;
	}
	
	
	
	/**
	 * Reads the whole response body into memory, gunzipping it when Content-Encoding is gzip
	 * (case-insensitive), then tries to Base64-decode the result.
	 */
	public byte[] downloadFile(String url) {
		
		HttpURLConnection con = null;
		try {
				URL u = new URL(url);
				con = (HttpURLConnection) u.openConnection();
				con.addRequestProperty("charset", "UTF-8");
				
				con.setRequestMethod("GET");
				con.setDoInput(true);
				
				// A GET sends no body; output on would turn it into a POST.
				con.setDoOutput(false);
				
				con.connect();
				InputStream in = con.getInputStream();
				String gip=con.getHeaderField("Content-Encoding");
				
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				byte[] datas;
				
				
				if (gip != null){
					if(gip.equalsIgnoreCase("gzip")){
						GZIPInputStream tempin= new GZIPInputStream(in);
						for (int count = tempin.read(buf); count > 0; count = tempin.read(buf)) {
							out.write(buf, 0, count);
						}
						out.flush();
						tempin.close();
					}else{
						for (int count = in.read(buf); count > 0; count = in.read(buf)) {
							out.write(buf, 0, count);
						}
						out.flush();
					}
				}else{
					for (int count = in.read(buf); count > 0; count = in
							.read(buf)) {
						out.write(buf, 0, count);
					}
					out.flush();
				}
				
				datas = out.toByteArray();
				
				// 对返回的消息解码
				try {
					// If decoding throws, the raw body bytes are returned unchanged.
					datas = Base64.decode(datas, 2);
				} catch(Exception e) {
					
				}
				
				out.close();
				in.close();
			
				return datas;
		}
		catch (IOException e) {
			// IO failures are rethrown unchecked, so callers get no null or -1 from this method.
			throw  new RuntimeException(e);
		}finally{
			try{
			con.disconnect();
			}catch (Exception e) {
			
			}
		}
		
	}
	
	/**
	 * Downloads into savedPath under the requested name, or under a name taken from
	 * Content-Disposition; returns 0 on success, and bean.localPath holds the saved file.
	 */
	public int downLoadFile(DownloadFileResp bean,SCRequest<DownloadFileReq> downloadRequest){
		boolean conti = true;
		localResult.set(bean);
		
		// The bean keeps the request's URL, and the connection below is opened from that copy.
		bean.setDownloadURL(downloadRequest.getRequest().getDownloadURL());
		
		DownloadFileReq downloadFileReq = downloadRequest.getRequest();
		String fileName = downloadFileReq.getFileName();
		File f = null;
		HttpURLConnection con = null;
		InputStream in = null;
		OutputStream out = null;
		try{
			URL u = new URL(bean.getDownloadURL());
			con = (HttpURLConnection) u.openConnection();
			android.util.Log.e("imgUrl---->>", bean.getDownloadURL());
			con.addRequestProperty("charset", "UTF-8");
			
			con.setRequestMethod("GET");
			con.setDoInput(true);
			
			con.connect();
			in = con.getInputStream();
			String gip=con.getHeaderField("Content-Encoding");
			
			if(TextUtils.isEmpty(fileName)){
				String str = con.getHeaderField("Content-Disposition");
				if(TextUtils.isEmpty(str)){
					conti = false;
				}
				
				// Takes everything after the first "=" and strips surrounding quotes; example:
				// attachment; filename="a.pdf" yields a.pdf.
				int eqIndex = str.indexOf("=");
				fileName = str.substring(eqIndex+1);
				fileName=fileName.replaceAll("^\"(.*)\"$", "$1");
				// Names with %xx% runs are URL-decoded; any other name has its ISO-8859-1 header
				// chars turned back into bytes and decoded as GB2312.
				if(matchURLEncode(fileName)){
					fileName = URLDecoder.decode(fileName);
				}else{
					fileName = new String(fileName.getBytes("ISO-8859-1"),"GB2312").intern();
				}
				// Keeps the last 200 chars, so the extension survives; example: a 250-char name
				// drops its first 50.
				if(fileName.length() > 200){
					fileName = fileName.substring(fileName.length()-200);
				} 
				// getName drops any directory parts, so the file always lands directly in
				// savedPath; an empty, "." or ".." result is rejected.
				fileName = new File(fileName).getName();
				if(TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)){
					throw new IOException("invalid file name in Content-Disposition");
				}
			} 
			
			File path=new File(downloadFileReq.getSavedPath());
			if(!path.exists()){
				path.mkdirs();
			}
			 f = new File(downloadFileReq.getSavedPath() + File.separator
						+ fileName);
			
			// An existing file of the same name counts as already downloaded: its path is recorded
			// and 0 is returned without contacting the body.
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					conti = false;
				}
				
				out = new FileOutputStream(f);
				byte[] buf = new byte[1024 * 10];
				
				if (gip != null && gip.equalsIgnoreCase("gzip")) {
					GZIPInputStream tempin = new GZIPInputStream(in);
					// Interruption is checked once per 10 KB buffer, so a pause stops within one
					// read.
					while (!interruptable.isInterrupted()) {
						int lenth = tempin.read(buf);
						if (lenth == -1) {
							break;
						}
						out.write(buf, 0, lenth);
					}
					out.flush();
					tempin.close();

				} else {
					while (!interruptable.isInterrupted()) {
						int lenth = in.read(buf);
						if (lenth == -1) {
							break;
						}
						out.write(buf, 0, lenth);
					}
					out.flush();
				}
				out.close();
				in.close();
				// This throw is caught by the catch below, so a pause deletes the partial file,
				// clears localPath and returns -1 instead of propagating.
				if (interruptable.isInterrupted()) {
					throw new InterruptedException("user paused.");
				}
				bean.setLocalPath(f.getAbsolutePath());
			}else{
				bean.setLocalPath(f.getAbsolutePath());
				return 0;
			}
		}catch (Exception e) {
			e.printStackTrace();
			conti = false;
			// f is non-null only once a target path was chosen, so failures before that leave the
			// disk untouched.
			if(f != null){
				bean.setLocalPath(null);
				f.delete();
			}
		}finally{
			localResult.remove();
			closeQuietly(out);
			closeQuietly(in);
			if(con != null){
				con.disconnect();
			}
		}
		
		return conti ? 0 : -1;
	}
	
	/**
	 * Needs two percent signs with letters, digits or '-' between them; example: "a%E4%B8%AD.txt"
	 * matches on "%E4%", while "a%20b" has one percent sign and does not.
	 */
	private static boolean matchURLEncode(String fileName) {
		if(fileName==null)
			return false;
		Pattern pattern = Pattern.compile("%[-a-zA-Z0-9]+%");
		Matcher matcher = pattern.matcher(fileName);
		return matcher.find();
	}
	
	/**
	 * Null-tolerant close whose IOException is dropped, so cleanup in finally never masks the
	 * method's result.
	 */
	private static void closeQuietly(Closeable c) {
		try{
			if(c != null)
				c.close();
		}catch (IOException e) {
			
		}
	}
	
	/**
	 * Writes in from startPoint to the end through con's output stream in 10 KB reads, stopping
	 * early when interrupted; returns -1 only on IOException.
	 */
	private int postLargeFileByPiece(SCRequest<?> nDRequest, int startPoint, HttpURLConnection con, InputStream in, Boolean isGzip, int totalSize) {
		byte[] buf = new byte[1024*10];
		try {
	        con.connect();
	        // When the caller swapped in a gzip stream, the skipped count is measured in
	        // compressed bytes.
	        in.skip(startPoint);
	         OutputStream out = con.getOutputStream();
	         for (int count = in.read(buf); count > 0 && !interruptable.isInterrupted(); 
	        		  count = in.read(buf)) {
	        	  out.write(buf, 0, count);
	         }
	         out.flush();
	         out.close();
	         
	         // InterruptedException is not an IOException, so it passes the catch below and
	         // propagates to the caller.
	         if (interruptable.isInterrupted()) {
					throw new InterruptedException("user paused.");
			}
		}catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	/**
	 * Success means the first resultCode element's text parses to 0; any other number and any
	 * parser, configuration or IO failure give -1.
	 */
	private int parseSimpleXML(InputStream inputStream) {
	    // Create a builder factory
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    factory.setIgnoringComments(true);
	    factory.setIgnoringElementContentWhitespace(true);
	    // Coalescing merges CDATA into the adjacent text, so getFirstChild yields the whole value.
	    factory.setCoalescing(true);

	    // Create the builder and parse the file
	    try {
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        // Never load external entities from the response
	        builder.setEntityResolver(new EntityResolver() {
	            @Override
	            public InputSource resolveEntity(String publicId, String systemId) {
	                return new InputSource(new StringReader(""));
	            }
	        });
	        Document dom = builder.parse(inputStream);
	        dom.normalize();
	        Element root = dom.getDocumentElement();
	        // A reply with no resultCode element or with non-numeric text throws an unchecked
	        // exception, which these catches do not handle.
	        Element resultCode = (Element)root.getElementsByTagName("resultCode").item(0);
	        String value = resultCode.getFirstChild().getNodeValue();
	        return Integer.parseInt(value) == 0 ? 0 : -1;
	    } catch (ParserConfigurationException e) {
	        e.printStackTrace();
	        return -1;
	    } catch (SAXException e) {
	        e.printStackTrace();
	        return -1;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return -1;
	    }
	}
}
