/*
 * Starts one background thread that writes the text of a new TestObject to a shared logger every
 * second and never stops on its own. The main thread waits three seconds, then waits up to thirty
 * more seconds for that thread to end.
 */
package com.briravia.rcms.common.file;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FileTest {

    static String filePath = "D:\\testFile.txt";

    static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

    public static void main(String[] args) throws InterruptedException {
        FileTest test = new FileTest();
        test.test();
    }

    void test() throws InterruptedException {
        String date = new Date().toString();
        System.out.println("Start worker " + date);
        Worker worker1 = new Worker(date);
        worker1.start();
        
        Thread.sleep(3 * 1000L);
        worker1.join(30 * 1000);
    }
    
    class Worker extends Thread {

        String threadName = "";

        public Worker(String name) {
            this.threadName = name;
        }

        public void run() {
            // The two-argument getLogger puts the name under the log folder and uses the fixed
            // date, so files are named like name_20151130.0.csv.
            RCMSLogger<String> log = RCMSLogFactory.getLogger(threadName, "20151130");
            while (true) {
                log.log(new TestObject(threadName).toString());
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ex) {
                }
            }
        }
    }
}
