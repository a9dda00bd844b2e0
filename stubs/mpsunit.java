/*
 * Stand-in for the MPS unit's configuration port, written from the applet's own calls; it is not
 * the unit. Run as `java stubs/mpsunit.java`. It listens on port 30718 of this machine and reads
 * one 130-byte frame per connection: bytes 0-2 zero, byte 3 the command, then 126 data bytes.
 * PUT4 keeps the data as the configuration block; GET4 answers the 4-byte prefix and the block.
 */
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class mpsunit {
    public static void main(String[] args) throws Exception {
        byte[] block=new byte[126];
        try(ServerSocket server=new ServerSocket(30718,50,InetAddress.getLoopbackAddress())){
            System.out.println("MPS unit stand-in on "+server.getLocalSocketAddress());
            while(true){
                try(Socket s=server.accept()){
                    byte[] frame=new byte[130];
                    new DataInputStream(s.getInputStream()).readFully(frame);
                    int command=frame[3]&0xFF;
                    System.out.printf("Command 0x%02X%n",command);
                    if(command==0xC4)System.arraycopy(frame,4,block,0,126);//PUT4
                    if(command==0xE4){//GET4
                        System.arraycopy(block,0,frame,4,126);
                        s.getOutputStream().write(frame);
                    }
                } catch(Exception e){System.out.println("Exchange failed : "+e);}
            }
        }
    }
}
