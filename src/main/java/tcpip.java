import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * Wraps one socket. The input stream is wrapped once, so bytes read ahead stay for the next call;
 * each send wraps the output anew. Closing either stream closes the socket itself.
 */
public class tcpip {

    protected Socket s;
    public DataInputStream dis;
    protected DataOutputStream dos;
    protected int buffer=124;
    protected int dlength=124;

    public tcpip(Socket sock){s=sock;}//Keep the socket to use

    public synchronized void disconnect(){
        try{s.close();}
        catch(Exception e){System.out.println("Error closing socket : "+e.toString());}
    }

    /**
     * With noWait false, waits until bytes arrive or the stream ends; with noWait true, reads
     * whatever is there at once. Returns only the first byte read, or 0 when none came.
     */
    public synchronized char rec(boolean noWait){
        byte[] buf=new byte[1];
        try{ if(dis==null)dis=new DataInputStream(new BufferedInputStream(s.getInputStream()));
            if(!noWait){dis.mark(1);dis.read();dis.reset();}//block for the first byte or the end
            if(dis.available()!=0){
                buf=new byte[dis.available()];
                dis.read(buf);
            }
            if(buf[0]==27)dis.close();//ESC closes the stream
        }
        catch(Exception e){  System.out.println("Error in receive exception Routine");}
        return((char)buf[0]);
    }

    /**
     * Returns only bytes already available, possibly none. Passing true closes the stream, and
     * with it the socket, afterwards.
     */
    public synchronized byte[] receive(boolean kill){
        byte msg[]=new byte[0];
        try{
            if(dis==null)dis=new DataInputStream(new BufferedInputStream(s.getInputStream()));
                msg=new byte[dis.available()];
                dis.read(msg);
             if(kill)dis.close();
        }
        catch(Exception e){System.out.println("Error in receive exception Routine");}
        return(msg);
    }

    /** Returns false when the data could not be written. */
    public synchronized boolean send(String msg,boolean kill){return send(transS(msg),kill);}//msg is a string

    public synchronized boolean send(byte[] ts,boolean kill){//ts is an array of byte data
        try{
            dos=new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            dos.write(ts,0,ts.length);//Not fixed length
            // Data sits in the buffered stream until this flush.
            dos.flush();//flush any lingering data
            if(kill)dos.close();
            return true;
        } catch(Exception e){System.out.println("Error sending data : "+e.toString());}
        return false;
        }

    /**
     * Keeps the low byte only: 'A' (U+0041) gives 0x41, and U+0141 also gives 0x41.
     */
    public byte[] transS(String s1){//Convert string to bytes, low byte of each char
        int nlength=s1.length();
        byte []bbuf=new byte[nlength];
        s1.getBytes(0,nlength,bbuf,0);
        return bbuf;
    }
}
