package norterex;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The lock of one open repository; run() waits until no other thread holds it.
 */
public class RepoLock extends ReentrantLock implements Runnable {
    @Override
    public void run() {
        lock();
        unlock();
    }
}
