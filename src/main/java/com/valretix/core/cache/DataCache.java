/*
 * A small file cache under the app's cache directory. Every key is one file named after an MD5
 * digest of the key's bytes (a name-based UUID), so different keys never share a file; the file
 * starts with the expiry time in milliseconds (0 means never), followed by the value: UTF-8 text
 * for strings, Java serialization for Serializable objects. Files survive process restarts. An
 * expired entry reads as null and its file is deleted. When a put makes the directory exceed its
 * entry count or byte size, the least recently written files are deleted first.
 */
package com.valretix.core.cache;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DataCache {

    private static final String DIR_NAME = "DataCache";

    private static final Map<String, DataCache> instances = new HashMap<>();

    private final File cacheDir;

    private final long sizeLimit;

    private final int countLimit;

    private DataCache(File cacheDir, long sizeLimit, int countLimit) {
        this.cacheDir = cacheDir;
        this.sizeLimit = sizeLimit;
        this.countLimit = countLimit;
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * One instance per cache directory; the limits of the first call for a directory are kept.
     */
    public static DataCache get(Context context, long maxSize, int maxCount) {
        File dir = new File(context.getCacheDir(), DIR_NAME);
        synchronized (instances) {
            String path = dir.getAbsolutePath();
            DataCache cache = instances.get(path);
            if (cache == null) {
                cache = new DataCache(dir, maxSize, maxCount);
                instances.put(path, cache);
            }
            return cache;
        }
    }

    public void put(String key, String value) {
        put(key, value, -1);
    }

    /**
     * @param saveTime lifetime in seconds; a negative value keeps the entry without expiry
     */
    public void put(String key, String value, int saveTime) {
        if (value == null) {
            remove(key);
            return;
        }
        try {
            write(key, value.getBytes("UTF-8"), saveTime);
        } catch (IOException ignored) {
        }
    }

    public void put(String key, Serializable value) {
        put(key, value, -1);
    }

    /**
     * @param saveTime lifetime in seconds; a negative value keeps the entry without expiry
     */
    public void put(String key, Serializable value, int saveTime) {
        if (value == null) {
            remove(key);
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.close();
            write(key, bos.toByteArray(), saveTime);
        } catch (IOException ignored) {
        }
    }

    /**
     * @return the stored string, or null when missing, expired or unreadable
     */
    public String getAsString(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @return the stored object, or null when missing, expired or unreadable
     */
    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new ByteArrayInputStream(data));
            return ois.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public synchronized boolean remove(String key) {
        return keyFile(key).delete();
    }

    private File keyFile(String key) {
        return new File(cacheDir, UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
    }

    private synchronized void write(String key, byte[] data, int saveTime) throws IOException {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        long expiry = saveTime < 0 ? 0 : System.currentTimeMillis() + saveTime * 1000L;
        File file = keyFile(key);
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeLong(expiry);
            out.write(data);
        } finally {
            out.close();
        }
        file.setLastModified(System.currentTimeMillis());
        trim(file);
    }

    private synchronized byte[] read(String key) {
        File file = keyFile(key);
        if (!file.exists()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            long expiry = in.readLong();
            if (expiry != 0 && System.currentTimeMillis() > expiry) {
                in.close();
                in = null;
                file.delete();
                return null;
            }
            byte[] data = new byte[(int) file.length() - 8];
            in.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Deletes the oldest files, other than the one just written, until count and size fit.
     */
    private void trim(File justWritten) {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long totalSize = 0;
        for (File f : files) {
            totalSize += f.length();
        }
        int count = files.length;
        if (count <= countLimit && totalSize <= sizeLimit) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long diff = a.lastModified() - b.lastModified();
                return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
            }
        });
        for (File f : files) {
            if (count <= countLimit && totalSize <= sizeLimit) {
                break;
            }
            if (f.equals(justWritten)) {
                continue;
            }
            long len = f.length();
            if (f.delete()) {
                count--;
                totalSize -= len;
            }
        }
    }
}
