/*
 * Plain holder for one song. SongDao builds it, and it is passed to the adapters and the sing
 * screen.
 */
package com.gardetro.singkaraokelovetagalog.model;

/**
 * One song row: title, content line, file name inside the content directory and favourite flag.
 */
public class ContentItem {
    /**
     * Database id. SongAdapter passes it to SongDao and to SingActivity, which loads the song by
     * it.
     */
    private int id;
    private String title;
    private String content;
    private String file;
    /**
     * Copy of the stored flag; SongAdapter updates it right after writing to the database.
     */
    private boolean favourite;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }
}
