/*
 * Starts the exporter. Run with "-1" as the first argument, it writes the column schema, the
 * shared stylesheet and the default text template once. Run with no arguments, it repeats the
 * export on a timer. A scheduler thread hands each tick to a one-thread pool, so runs never
 * overlap, and ticks that arrive during a run wait in its queue.
 */
package SourceCode.Server.Exporter;

import SourceCode.Configuration.Configuration;

import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SGBAutoExport {

    /**
     * Loaded once when the class initialises, and shared by AE and the loop interval.
     */
    private final static Properties PROS = Configuration.getInstance().getProperty();

    public static void main(String[] args) {

        final AE aExport = new AE(PROS);
        // A first argument other than "-1" makes main do nothing.
        if (args.length > 0) {
            if (args[0].equals("-1")) {
                aExport.createXSDDataColumnStructure();
                aExport.createXSDGeneralXMLToText();
                aExport.createXSDExportDefaultTemplate_TXT();
            }
        } else {
            final ExecutorService executorMain = Executors.newFixedThreadPool(1);
            // On JVM exit the pool stops accepting new runs; the scheduler itself is not shut down
            // here.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                System.out.println("doShutdownHook with Lambda");
                executorMain.shutdown();
            }));
            final Runnable runnableMain = () -> {
                System.out.println("==========================================");
                System.out.println("Message: Exporting........................");
                aExport.export();
            };
            final ScheduledExecutorService serviceMain = Executors.newSingleThreadScheduledExecutor();
            // Export.Loop must be a positive integer, otherwise parseInt or scheduleAtFixedRate
            // throws. Each tick hands one run to executorMain; an exception escaping export() ends
            // that run only.
            serviceMain.scheduleAtFixedRate(() -> executorMain.execute(runnableMain), 0, Integer.parseInt(PROS.getProperty("Export.Loop", "60").trim()), TimeUnit.SECONDS);
        }
    }

}
