package SourceCode.Server.Exporter.Object;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import javax.xml.transform.Result;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import net.sf.saxon.lib.OutputURIResolver;

/**
 * Opens the files that xsl:result-document writes and records the URI of the last one. Saxon asks
 * newInstance() for each transformation; it returns this, so the caller reads the path back from
 * the instance it set.
 */
public class ObjectOutputResolver implements OutputURIResolver {

    private String pathFile;

    @Override
    public OutputURIResolver newInstance() {
        return this;
    }

    @Override
    public Result resolve(String href, String base) throws TransformerException {
        try {
            URI baseUri = base == null || base.isEmpty() ? new File("").getAbsoluteFile().toURI() : URI.create(base);
            URI uri = baseUri.resolve(href);
            Path path = Paths.get(uri);
            Files.createDirectories(path.getParent());
            OutputStream out = Files.newOutputStream(path);
            this.pathFile = uri.toString();
            StreamResult result = new StreamResult(out);
            result.setSystemId(this.pathFile);
            return result;
        } catch (IOException | IllegalArgumentException ex) {
            throw new TransformerException(ex);
        }
    }

    @Override
    public void close(Result result) throws TransformerException {
        try {
            ((StreamResult) result).getOutputStream().close();
        } catch (IOException ex) {
            throw new TransformerException(ex);
        }
    }

    public String getPathFile() {
        return this.pathFile;
    }
}
