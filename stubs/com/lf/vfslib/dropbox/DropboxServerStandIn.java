/*
 * Answers Dropbox API v1 calls from three maps: paths to content, their modified dates, and open
 * chunked uploads. revision counts stored files and new uploads, and it supplies both the upload
 * ids and the listing hash. Unlike Dropbox, no header is read, so requests need no access token. A
 * file's rev is a hash of its bytes, so two files with equal content share it, and delete, move
 * and create_folder leave the listing hash unchanged.
 */
package com.lf.vfslib.dropbox;

import com.dropbox.core.http.HttpRequestor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
* <p> A stand-in for the Dropbox API v1 server, for tests only. It is an
* <code>HttpRequestor</code> handed to <code>DbxClient</code> through
* <code>new DbxRequestConfig(id, locale, requestor)</code> and answers, from an
* in-memory tree of folders and files, the requests that
* <code>DropboxFileObject</code> makes: metadata (with and without children),
* files, files_put, chunked_upload, commit_chunked_upload and the fileops
* create_folder, delete and move. Nothing goes over the network.</p>
*/
public class DropboxServerStandIn extends HttpRequestor
{
  /** Path to content; a null content marks a folder. The root "/" always exists. */
  protected final Map<String, byte[]> tree = new TreeMap<String, byte[]>();
  protected final Map<String, Date> modified = new HashMap<String, Date>();
  protected final Map<String, ByteArrayOutputStream> uploads = new HashMap<String, ByteArrayOutputStream>();
  protected int revision = 0;

  public DropboxServerStandIn()
  {
    this.tree.put("/", null);
  }

  public Response doGet(String url, Iterable<Header> headers) throws IOException
  {
    return answer(url, null, false);
  }

  public Uploader startPost(String url, Iterable<Header> headers)
  {
    return new Request(url, true);
  }

  public Uploader startPut(String url, Iterable<Header> headers)
  {
    return new Request(url, false);
  }

  /** A POST or PUT whose body is collected and answered on finish. */
  protected class Request extends Uploader
  {
    protected final String url;
    protected final boolean form;

    Request(String url, boolean form)
    {
      super(new ByteArrayOutputStream());
      this.url = url;
      this.form = form;
    }

    public Response finish() throws IOException
    {
      return answer(this.url, ((ByteArrayOutputStream)this.body).toByteArray(), this.form);
    }

    public void close()
    {
    }

    public void abort()
    {
    }
  }

  protected synchronized Response answer(String url, byte[] body, boolean form) throws IOException
  {
    URI uri = URI.create(url);
    String op = uri.getPath();
    // POST sends its parameters as a form body, GET and PUT in the query
    Map<String, String> params = new HashMap<String, String>();
    String query = form ? new String(body, StandardCharsets.UTF_8) : uri.getRawQuery();
    for (String pair : query.split("&"))
    {
      String[] kv = pair.split("=", 2);
      params.put(kv[0], URLDecoder.decode(kv[kv.length - 1], "UTF-8"));
    }

    if (op.startsWith("/1/metadata/auto/"))
    {
      String path = op.substring(16);
      if (!this.tree.containsKey(path))
      {
        return reply(404, "{}");
      }
      String json = entry(path);
      if ("true".equals(params.get("list")) && (this.tree.get(path) == null))
      {
        List<String> contents = new ArrayList<String>();
        for (String child : this.tree.keySet())
        {
          if (!child.equals(path) && parent(child).equals(path))
          {
            contents.add(entry(child));
          }
        }
        json = json.substring(0, json.length() - 1) + ",\"hash\":\"" + this.revision
               + "\",\"contents\":[" + String.join(",", contents) + "]}";
      }
      return reply(200, json);
    }
    if (op.startsWith("/1/files/auto/"))
    {
      String path = op.substring(13);
      if (this.tree.get(path) == null)
      {
        return reply(404, "{}");
      }
      return new Response(200, new ByteArrayInputStream(this.tree.get(path))
                        , Collections.singletonMap("x-dropbox-metadata", Collections.singletonList(entry(path))));
    }
    if (op.startsWith("/1/files_put/auto/"))
    {
      return reply(200, store(op.substring(17), body));
    }
    if (op.equals("/1/chunked_upload"))
    {
      String id = params.get("upload_id");
      if (id == null)
      {
        id = "upload" + (++this.revision);
        this.uploads.put(id, new ByteArrayOutputStream());
      }
      ByteArrayOutputStream upload = this.uploads.get(id);
      if ((params.get("offset") != null) && (Long.parseLong(params.get("offset")) != upload.size()))
      {
        return reply(400, "{\"upload_id\":\"" + id + "\",\"offset\":" + upload.size() + "}");
      }
      upload.write(body);
      return reply(200, "{\"upload_id\":\"" + id + "\",\"offset\":" + upload.size() + "}");
    }
    if (op.startsWith("/1/commit_chunked_upload/auto/"))
    {
      ByteArrayOutputStream upload = this.uploads.remove(params.get("upload_id"));
      if (upload == null)
      {
        return reply(400, "no such upload");
      }
      return reply(200, store(op.substring(29), upload.toByteArray()));
    }

    String path = params.get("path");
    if (op.equals("/1/fileops/create_folder"))
    {
      if (this.tree.containsKey(path))
      {
        return reply(403, "exists");
      }
      folders(path);
      return reply(200, entry(path));
    }
    if (op.equals("/1/fileops/delete"))
    {
      if (!this.tree.containsKey(path))
      {
        return reply(404, "not found");
      }
      String json = entry(path);
      move(path, null);
      return reply(200, json);
    }
    if (op.equals("/1/fileops/move"))
    {
      String from = params.get("from_path");
      String to = params.get("to_path");
      if (!this.tree.containsKey(from) || this.tree.containsKey(to))
      {
        return reply(this.tree.containsKey(from) ? 403 : 404, "cannot move");
      }
      folders(parent(to));
      move(from, to);
      return reply(200, entry(to));
    }
    return reply(400, "unknown call " + op);
  }

  /** Moves a path and everything below it to <code>to</code>, or drops them when it is null. */
  protected void move(String from, String to)
  {
    for (String path : new ArrayList<String>(this.tree.keySet()))
    {
      if (path.equals(from) || path.startsWith(from + "/"))
      {
        byte[] data = this.tree.remove(path);
        Date date = this.modified.remove(path);
        if (to != null)
        {
          this.tree.put(to + path.substring(from.length()), data);
          this.modified.put(to + path.substring(from.length()), date);
        }
      }
    }
  }

  protected String store(String path, byte[] data)
  {
    folders(parent(path));
    this.tree.put(path, data);
    this.modified.put(path, new Date());
    this.revision++;
    return entry(path);
  }

  protected void folders(String path)
  {
    if (!this.tree.containsKey(path))
    {
      folders(parent(path));
      this.tree.put(path, null);
    }
  }

  protected static String parent(String path)
  {
    int slash = path.lastIndexOf('/');
    return (slash > 0) ? path.substring(0, slash) : "/";
  }

  protected String entry(String path)
  {
    String json = "{\"path\":\"" + path.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    byte[] data = this.tree.get(path);
    if (data == null)
    {
      return json + ",\"icon\":\"folder\",\"is_dir\":true}";
    }
    SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    String date = format.format(this.modified.get(path));
    return json + ",\"icon\":\"page_white\",\"is_dir\":false,\"bytes\":" + data.length
           + ",\"size\":\"" + data.length + " bytes\",\"modified\":\"" + date
           + "\",\"client_mtime\":\"" + date + "\",\"rev\":\"" + Integer.toHexString(Arrays.hashCode(data)) + "\"}";
  }

  protected static Response reply(int status, String body)
  {
    return new Response(status, new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))
                      , Collections.<String, List<String>>emptyMap());
  }
}
