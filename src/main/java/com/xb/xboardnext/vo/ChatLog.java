/*
 * Holds a chat entry's file, whose only kept detail is its name, in a nested static type.
 */
package com.xb.xboardnext.vo;

/** A support chat entry with an attached file. */
public class ChatLog {
    private FileInfo file;
    public FileInfo getFile() { return file; }
    public void setFile(FileInfo file) { this.file = file; }

    public static class FileInfo {
        private String name;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }
}
