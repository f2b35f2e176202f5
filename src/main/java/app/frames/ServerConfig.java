/*
 * Holds a server name, a path and a list of file names; path starts empty, files stays null until
 * set, and server is fixed to "server" with no setter.
 */
package app.frames;

public  class ServerConfig {

    private String path = "";
    private String[] files;
    private String server = "server";

    public String getServer() {
        return server;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String[] getFiles() {
        return files;
    }

    public void setFiles(String[] files) {
        this.files = files;
    }
}
