/*
 * Holds one saved entry, either a web page or a scan, with its timestamps, title, image path and a
 * nested Data holding the payload string and an optional scan type. A null type marks the entry as
 * web, and any non-null type marks it as a scan. Entries built with the public constructor get id
 * -1, which isFromDB reads as not yet stored; the protected constructor takes a real id.
 * listContains matches entries by payload string alone.
 */
package com.garrelor.android.momplus.storage;

import java.util.List;

/**
 * A general data object, can hold scan and browser data
 */

public class Store
{
    public class Data
    {
        private String data;
        private String type;

        protected Data(String data, String type)
        {
            this.data = data;
            this.type = type;
        }

        public boolean isWeb()
        {
            return type==null;
        }

        public boolean isScan()
        {
            return !isWeb();
        }

        public String getScanType()
        {
            return type;
        }

        public String getData()
        {
            return data;
        }
    }

    /**
     * -1 is the marker for an id that has not been assigned, and isFromDB depends on it.
     */
    private long id = -1;
    private long created = -1;
    private long accessed = -1;
    private String title = null;
    private String imagePath = null;
    private Data data = null;

    protected Store(long id, long created, long accessed,
               String title, String imagePath,
               String dataString, String type)
    {
        this.id = id;
        this.created = created;
        this.accessed = accessed;
        this.title = title;
        this.imagePath = imagePath;
        data = new Data(dataString, type);
    }

    public Store(long created, long accessed,
                 String title, String imagePath,
                 String dataString, String type)
    {
        this(-1, created, accessed, title, imagePath, dataString, type);
    }

    protected boolean isFromDB()
    {
        return id != -1;
    }

    public long getId()
    {
        return id;
    }

    public long getCreatedDate()
    {
        return created;
    }

    public long getLastAccessDate()
    {
        return accessed;
    }

    public String getTitle()
    {
        return title;
    }

    public String getImagePath()
    {
        return imagePath;
    }

    public Data getData()
    {
        return data;
    }


    /**
     * Calls equals on each entry's payload string and stops at the first match, so duplicates
     * don't matter; an empty list gives false.
     */
    public static boolean listContains(List<Store> list, String data)
    {
        boolean found = false;
        for(Store s : list)
        {
            if ( s.getData().getData().equals(data) )
            {
                found = true;
                break;
            }
        }
        return found;
    }
}
