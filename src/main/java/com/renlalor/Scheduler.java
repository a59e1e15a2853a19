/*
 * Runs Runnables repeatedly at fixed intervals from a single scheduler thread. The jobs Vector is
 * guarded by the scheduler's own monitor and kept sorted by next wake time. scheduleJob and the
 * run loop both add entries through insert, which notifies the waiting thread when a job lands at
 * the front. run waits while the queue is empty or until the head job is due, then starts that job
 * in a fresh daemon thread and reschedules it one interval after the moment it was found due. The
 * loop ends on interruption or on any other Throwable.
 */
package com.renlalor;

import java.util.Vector;

/** General-purpose Job scheduler, it just runs tasks at the right time.
It does not have a persistent queue, nor do jobs complete - they run
every n seconds.

*/



public class Scheduler extends Thread {



    /** A static debug variable, defaults to false. */



    static public boolean debug = false;







    /** Create a new Scheduler. */



    public Scheduler(){



        setName("Job Scheduler");



    }







    /**
     * This is the lazily created shared instance; because defaultScheduler is static synchronized,
     * only one is ever started.
     */
    static private Scheduler sched = null;







    /** Return a default scheduler for general purpose use. */



    static public synchronized Scheduler defaultScheduler(){



        if (sched != null)



            return sched;



        sched = new Scheduler();



        // The daemon flag has to be set before start; as a daemon, the thread does not keep the
        // JVM alive.
        sched.setDaemon(true);                // don't block JVM shutdown.



        sched.setName("Default Scheduler");



        sched.start();



        if (debug)



            System.err.println("Started defaultScheduler");



        return sched;



    }







    /** Add a job to wake a Runnable (roughly) every nSecs seconds. */



    public synchronized void scheduleJob(Runnable r, int nSecs){



        if (debug)



            System.err.println("Adding job, runs every " + nSecs 



                    + " seconds.");



        insert(new ScheduledJob(r, nSecs));



    }







    /** Remove the first job based on this Runnable. */



    public synchronized void removeJob(Runnable r){



        // Matching is by identity and only the first entry for r is removed, so a Runnable
        // scheduled twice needs two calls. Removing the head does not notify; the run loop
        // recomputes from the new head when its current wait ends.
        for (int i=0;i<jobs.size();i++){



            ScheduledJob sj = (ScheduledJob)jobs.elementAt(i);



            if (sj.runnable == r){



                jobs.removeElementAt(i);



                return;



            }



        }



    }







    /** Get the first job, sleep until it is ready to wake up,



    then start it in a new Thread. Repeat, until interrupted. Jobs



    run asynchronously, and should finish within the interarrival time. */



    public synchronized void run(){



        if (debug)



            System.err.println(this + " starting.");



        try {



            while (true){



                long now = System.currentTimeMillis();



                if (jobs.size() == 0){



                    if (debug)



                        System.err.println("Waiting for a task");



                    // wait releases the monitor, which is what lets the synchronized scheduleJob
                    // and removeJob run while the loop idles.
                    wait();



                } else {



                    ScheduledJob sj = (ScheduledJob)jobs.elementAt(0);



                    // For example, a job due at 10500 ms with now at 10200 gives a 300 ms timed
                    // wait. Waking early, through a notify, just loops and recomputes.
                    long gotosleep = sj.wakeuptime - now;



                    if (gotosleep > 0){



                        if (debug)



                            System.err.println("Sleeping for "



                                + gotosleep + "ms");



                        wait(gotosleep);



                    } else {



                        // it's time to do the job!



                        // The job runs on its own thread, so a slow Runnable does not delay the
                        // queue, and the scheduler never waits for it.
                        Thread th = new Thread(sj.runnable);



                        th.setDaemon(true);



                        th.setName("Job " + ++jobID);



                        if (debug)



                            System.err.println("Running job");



                        th.start();



                        jobs.removeElement(sj);



                        // The next wake time counts from when the loop saw the job due, not from
                        // its previous target. With a 5 s interval, a job due at 10000 but handled
                        // at 10040 next wakes at 15040.
                        sj.reset(now);



                        // Reinserting through insert keeps the Vector sorted.
                        insert(sj);



                    }



                }



            }



        } catch (InterruptedException ix){



            if (debug){



                System.err.println("Interrupted Scheduler, quitting.");



                ix.printStackTrace(System.err);



            }



            /* ok, go away. */



        } catch (Throwable ex){



            if (debug){



                System.err.println("Error in Scheduler, quitting.");



                ex.printStackTrace(System.err);



            }



        }



    }







    /** Return the number of currently scheduled jobs. */



    public int getJobCount(){



        return jobs.size();



    }







    static class ScheduledJob {



        Runnable runnable;



        long wakeuptime;



        int sleep_interval;   // in seconds



        public ScheduledJob(Runnable run, int nSecs){



            runnable = run;



            sleep_interval = nSecs;



            reset(System.currentTimeMillis());



        }



        public void reset(long t){



            // For example, nSecs 5 at t = 1000 ms gives a wakeuptime of 6000.
            wakeuptime = t + sleep_interval * 1000;



        }



    }



    /** Insert into jobs based on the wakeuptime. Wake



        the scheduler if the job is at the head of the queue. */



    private void insert(ScheduledJob sj){



        long w = sj.wakeuptime;



        int j = jobs.size();



        for (int i=0;i<=j;i++){



            // The new job goes before the first strictly later entry, and i == j appends it at the
            // end. Jobs with equal wake times therefore keep insertion order: wake times 100, 200,
            // 200 plus a new 200 put it at index 3.
            if (i>=j || (w < ((ScheduledJob)jobs.elementAt(i)).wakeuptime)){



                jobs.insertElementAt(sj, i);



                // notify makes the run loop drop its timed wait and recompute for the earlier
                // head.
                if (i==0)    // just front loaded, wake up scheduler.



                    this.notify();



                return;



            }



        }



        // This is never reached, because the loop inserts at i == j at the latest.
        throw new IllegalStateException("Internal error in Scheduler.");



    }







    /** Note that jobs is sorted in increasing wakeup time,



        so upcoming events are at the head of the vector. */



    private Vector jobs = new Vector();



    /**
     * The counter is used only to name job threads "Job 1", "Job 2" and so on.
     */
    private int jobID = 0;



}
