/*
 * glTF asset header. The constructor sets the generator and version strings together, each can be
 * replaced through its setter, and there is no no-argument constructor.
 */
package com.torrerio.ar.areffect.gltfModel;

/**
 * glTF 资产信息
 */
public class Asset {

    private String generator;

    private String version;

    public Asset(String generator, String version) {
        this.generator = generator;
        this.version = version;
    }

    public void setGenerator(String generator) {
        this.generator = generator;
    }

    public String getGenerator() {
        return this.generator;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return this.version;
    }
}
