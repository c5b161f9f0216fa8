package SourceCode.Server.Exporter.Object;

/**
 * One pending export: the form whose templates run and the queue ids of its records, joined with
 * ",".
 */
public class ObjectExport {

    private final String idForm;
    private final String idRecords;
    private String pathExport;

    public ObjectExport(String idForm, String idRecords) {
        this.idForm = idForm;
        this.idRecords = idRecords;
    }

    public String getIdForm() {
        return this.idForm;
    }

    public String getIdRecords() {
        return this.idRecords;
    }

    public void setPathExport(String pathExport) {
        this.pathExport = pathExport;
    }
}
