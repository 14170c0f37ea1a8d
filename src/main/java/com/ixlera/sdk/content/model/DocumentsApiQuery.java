package com.ixlera.sdk.content.model;

/**
 * Query of Content.getDocuments: the documents whose type field equals typeValue, of the given
 * version (null for every version).
 */
public class DocumentsApiQuery {

    public DocumentsApiQueryType type;

    public String typeValue;

    public String version;

    /**
     * The document field a query filters on, by its path segment.
     */
    public enum DocumentsApiQueryType {
        SCHEMA("schema");

        private final String pathType;

        DocumentsApiQueryType(String pathType) {
            this.pathType = pathType;
        }

        public String getPathType() {
            return pathType;
        }
    }
}
