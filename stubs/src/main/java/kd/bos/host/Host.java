/*
 * Stand-in for the host program that loads the permission log module. It does the host's part and no more:
 *   consume <logType> <num>   delivers one ExtHandleMsg to a new PermLogDiffConsumer and prints what it did;
 *   task <class name>         creates the named AbstractTask, as the scheduler does, and runs it.
 */
package kd.bos.host;

import java.util.HashMap;
import java.util.UUID;

import kd.bos.bd.log.model.ExtHandleMsg;
import kd.bos.context.RequestContext;
import kd.bos.mq.MessageAcker;
import kd.bos.permission.log.consumer.PermLogDiffConsumer;
import kd.bos.schedule.executor.AbstractTask;

public class Host {

    public static void main(String[] args) throws Exception {
        if (args.length == 3 && "consume".equals(args[0])) {
            String messageId = UUID.randomUUID().toString();
            new PermLogDiffConsumer().onMessage(new ExtHandleMsg(args[1], Integer.valueOf(args[2])), messageId, false,
                    new MessageAcker() {
                        @Override
                        public void ack(String id) {
                            System.out.println("ack " + id);
                        }

                        @Override
                        public void deny(String id) {
                            System.out.println("deny " + id);
                        }

                        @Override
                        public void discard(String id) {
                            System.out.println("discard " + id);
                        }
                    });
        } else if (args.length == 2 && "task".equals(args[0])) {
            AbstractTask task = (AbstractTask) Class.forName(args[1]).getDeclaredConstructor().newInstance();
            task.execute(RequestContext.get(), new HashMap<>());
            System.out.println("done " + args[1]);
        } else {
            System.err.println("usage: consume <logType> <num> | task <class name>");
            System.exit(2);
        }
    }
}
