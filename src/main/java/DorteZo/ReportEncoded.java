/*
 * Decodes a Base64 report request and response, splits the joined bytes into tag-length-value
 * entries and keeps each known entry in a field chosen by its one-byte tag. From those fields it
 * rebuilds a byte sequence in a fixed tag order, with DA entries removed from each container, and
 * appends it to the buffer passed to finish. The certificate comes from the TIM matched by the
 * parsed tpId and tpIdNo. finish must run first, because the getters and container arrays only
 * read what zerlegeInput stored. The cursors EintragPos for outer entries and Pos for nested and
 * item-list entries are instance fields shared across calls.
 */
package DorteZo;

import DormeRel.Basic;

import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.List;

import tables.PrintableItem;
import tables.PrintableTIM;
import tables.TimList;

public class ReportEncoded {

    /**
     * Base64 text whose decoded bytes finish parses; the request bytes come first, then the
     * response bytes, walked as one entry stream.
     */
    String reportRequest, reportResponse;

    public ReportEncoded() {
        reportRequest = "";
        reportResponse = "";
    }

    public String profile;

    /**
     * Base64 text of item entries, read only by fillItemList; while it is null, fillItemList
     * leaves the given list untouched.
     */
    String itemListEncoded;

    /**
     * Parses request and response, appends the rebuilt byte sequence to buff.data and returns the
     * signature value as hex. The TIM lookup comes after parsing because getTpId and getTpIdNo
     * read the TIM_ID and TIM_Nr entries that zerlegeInput has just stored; when no TIM matches,
     * buff.certificate keeps its previous value.
     */
    String finish(HashBuff buff, TimList TIMs) throws Exception {
        Base64.Decoder decoder = Base64.getDecoder();
        List<Byte> decoded = Basic.toByteList(decoder.decode(reportRequest.getBytes()));
        decoded.addAll(Basic.toByteList(decoder.decode(reportResponse.getBytes())));
        buff.data.addAll(Basic.toByteList(zerlegeInput(Basic.toPrimitives(Basic.toBytes(decoded)))));
        PrintableTIM TIM=TIMs.searchTIM(getTpId(),getTpIdNo());
        if (TIM != null) 
            buff.certificate = TIM.getCertificate();
        // Sig holds only the value bytes of the 9E entry, because zerlegeInput strips its tag and
        // length.
        return Basic.bytesToHex(Sig);
    }

    /**
     * Each tagged field holds a whole entry as found, tag byte, length byte and value, which is
     * the form the getters pass to the Basic helpers; the trailing comment names the tag that
     * fills it.
     */
    byte[] Datum = null;	//CD
    byte[] Time = null;		//CE
    byte[] Bediener = null;
    byte[] TIM_ID = null;	//C4
    byte[] TIM_Nr = null;	//C5
    byte[] Sig = null;		//9E
    byte[] SeqNr = null;	//CC
    byte[] Cont1 = null;	//E1
    byte[] Cont2 = null;	//E2
    byte[] Cont3 = null;	//E3
    byte[] Cont4 = null;	//E4
    byte[] Cont5 = null;	//E5
    byte[] Cont6 = null;	//E6
    byte[] Cont7 = null;	//E7
    byte[] Cont8 = null;	//E8
    byte[] Cont9 = null;	//E9
    byte[] Umsatz = null;
    byte[] Umsatzsteuersatz = null;
    byte[] Hash = null;		//D4
    byte[] Excl = null;
    byte[] Train = null;
    byte[] LifeCycle;		//C0
    byte[] First;		  //D2
    byte[] Last;		  //D3

    /**
     * Slots 0 to 5 receive the E1 to E6 containers and extcontainer slots 0 to 2 the E7 to E9
     * containers; a slot stays null when its tag is absent from the input.
     */
    public ReportContainer[] container = new ReportContainer[6];

    public ReportContainerTDTT[] extcontainer = new ReportContainerTDTT[3];

    /**
     * Read position in the outer entry stream; NextEintrag moves it past each entry it copies.
     */
    int EintragPos;

    /**
     * Copies the entry starting at EintragPos, taking the byte after the tag as the value length,
     * so the copy is that length plus two; for CC 02 00 05 it returns all four bytes and moves
     * EintragPos four places on. An entry that runs past the end of line throws
     * ArrayIndexOutOfBoundsException.
     */
    byte[] NextEintrag(byte[] line) {
        int l = (line[EintragPos + 1] + 2);

        byte[] res = new byte[l];
        int i = 0;
        while (i < l) {
            res[i++] = line[EintragPos++];
        }
        return res;
    }

    /**
     * Walks the entries from position 0, storing each recognised tag's entry in its field and
     * decoding E1 to E9 into container objects, then joins the stored entries in a fixed order
     * into the returned array.
     */
    byte[] zerlegeInput(byte[] HexInput) throws UnsupportedEncodingException, Exception {

        EintragPos = 0;

        // initialisiere die globalen Varialen 
        int max = container.length;
        // Container slots are cleared first so that a container missing from this input does not
        // keep an object from an earlier parse.
        for (int i = 0; i < max; i++) {
            container[i] = null;
        }
        max = extcontainer.length;
        for (int i = 0; i < max; i++) {
            extcontainer[i] = null;
        }

        while (EintragPos < HexInput.length) {
            switch (HexInput[EintragPos]) {
                // The signature keeps only its value: for 9E 03 AA BB CC the field ends as AA BB
                // CC.
                case (byte) 0x9E:
                    Sig = NextEintrag(HexInput);
                    if (Sig != null) {
                        byte[] H = new byte[Sig.length - 2];
                        System.arraycopy(Sig, 2, H, 0, Sig.length - 2);
                        Sig = H.clone();
                    }
                    break;
                case (byte) 0xCC:
                    SeqNr = NextEintrag(HexInput);
                    break;
                case (byte) 0xCD:
                    Datum = NextEintrag(HexInput);
                    break;
                case (byte) 0xCE:
                    Time = NextEintrag(HexInput);
                    break;
                case (byte) 0xC0:
                    LifeCycle = NextEintrag(HexInput);
                    break;
                case (byte) 0xC4:
                    TIM_ID = NextEintrag(HexInput);
                    break;
                case (byte) 0xC5:
                    TIM_Nr = NextEintrag(HexInput);
                    break;
                case (byte) 0xD2:
                    First = NextEintrag(HexInput);
                    break;
                case (byte) 0xD3:
                    Last = NextEintrag(HexInput);
                    break;
                case (byte) 0xD4:
                    Hash = NextEintrag(HexInput);
                    break;
                // Each container entry is kept raw for hashContainer and also decoded into an
                // object for the container arrays.
                case (byte) 0xe1:
                    Cont1 = NextEintrag(HexInput);
                    container[0] = byte_toContainer(Cont1);
                    break;
                case (byte) 0xe2:
                    Cont2 = NextEintrag(HexInput);
                    container[1] = byte_toContainer(Cont2);
                    break;
                case (byte) 0xe3:
                    Cont3 = NextEintrag(HexInput);
                    container[2] = byte_toContainer(Cont3);
                    break;
                case (byte) 0xe4:
                    Cont4 = NextEintrag(HexInput);
                    container[3] = byte_toContainer(Cont4);
                    break;
                case (byte) 0xe5:
                    Cont5 = NextEintrag(HexInput);
                    container[4] = byte_toContainer(Cont5);
                    break;
                case (byte) 0xe6:
                    Cont6 = NextEintrag(HexInput);
                    container[5] = byte_toContainer(Cont6);
                    break;
                case (byte) 0xe7:
                    Cont7 = NextEintrag(HexInput);
                    extcontainer[0] = byte_toContainer(Cont7);
                    break;
                case (byte) 0xe8:
                    Cont8 = NextEintrag(HexInput);
                    extcontainer[1] = byte_toContainer(Cont8);
                    break;
                case (byte) 0xe9:
                    Cont9 = NextEintrag(HexInput);
                    extcontainer[2] = byte_toContainer(Cont9);
                    break;
                default:          // unbekannter Tag wir uberlsen
                    // The cursor moves one byte, not a whole entry, so the next byte is tested as
                    // a tag whether it is a length, a value byte or a real tag.
                    EintragPos++;
                    break;

            }
        }
        // The order below, not the order in the input, fixes the byte sequence: date, time, D4,
        // C0, C4, C5, sequence number, D2, D3, then containers 1 to 9. Absent fields are skipped,
        // and when none is present the result stays null.
        byte[] result = null;
        result = putInToHash(result, Datum);
        result = putInToHash(result, Time);
        result = putInToHash(result, Hash);
        result = putInToHash(result, LifeCycle);
        result = putInToHash(result, TIM_ID);
        result = putInToHash(result, TIM_Nr);
        result = putInToHash(result, SeqNr);
        result = putInToHash(result, First);
        result = putInToHash(result, Last);
        result = putInToHash(result, hashContainer(Cont1));
        result = putInToHash(result, hashContainer(Cont2));
        result = putInToHash(result, hashContainer(Cont3));
        result = putInToHash(result, hashContainer(Cont4));
        result = putInToHash(result, hashContainer(Cont5));
        result = putInToHash(result, hashContainer(Cont6));
        result = putInToHash(result, hashContainer(Cont7));
        result = putInToHash(result, hashContainer(Cont8));
        result = putInToHash(result, hashContainer(Cont9));
        return result;
    }

    // copies the container without its DA entries and corrects the length byte
    byte[] hashContainer(byte[] Container) throws UnsupportedEncodingException, Exception {
        // A container whose tag was absent contributes nothing to the joined bytes.
        if (Container == null) {
            return null;
        }
        int contPos = 2;
        int resPos = 2;
        // The copy starts as large as the original; e.g. E1 08 D8 02 12 34 DA 02 00 19 gives a
        // 10-byte buffer, the D8 entry is copied, the DA entry skipped, resPos ends at 6 and the
        // result is E1 04 D8 02 12 34.
        byte[] result = new byte[Container[1] + 2];
        System.arraycopy(Container, 0, result, 0, 2);
        while (contPos < Container.length) {
            if (Container[contPos] != (byte) 0xDA) {
                System.arraycopy(Container, contPos, result, resPos, Container[contPos + 1] + 2);
                resPos += Container[contPos + 1] + 2;
            }
            // The cursor steps over every nested entry by its length plus two, whether it was
            // copied or skipped.
            contPos += Container[contPos + 1] + 2;
        }
        byte[] H = new byte[resPos];
        System.arraycopy(result, 0, H, 0, resPos);
        H[1] = (byte) (resPos - 2);
        return H.clone();
    }

    /**
     * Returns a new array of ToHash followed by Param; a null Param returns ToHash unchanged and a
     * null ToHash returns a copy of Param, so the chain in zerlegeInput can start from null.
     */
    byte[] putInToHash(byte[] ToHash, byte[] Param) {
        if (Param != null) {
            if (ToHash == null) {
                return Param.clone();
            }
            byte[] H = new byte[ToHash.length + Param.length];
            System.arraycopy(ToHash, 0, H, 0, ToHash.length);
            System.arraycopy(Param, 0, H, ToHash.length, Param.length);
            return H.clone();
        }
        return ToHash;
    }

    /**
     * Like every getter here, reads the entry stored by the last zerlegeInput run.
     */
    public String getDate() {
        return Basic.fromTagedBCDtoString(Datum);
    }

    public String getTime() {
        return Basic.fromTagedBCDtoString(Time);

    }

    /**
     * Reads the same CC entry as getSeqNoReport.
     */
    public String getSeqNoTransaction() {
        return Basic.fromTagedbytesToInt(SeqNr);
    }

    /**
     * Read position for nested and item-list entries; byte_toContainer and fillItemList each reset
     * it to 0 before walking their own array, and NextPos advances it.
     */
    int Pos;

    /**
     * Same copy as NextEintrag, driven by Pos instead of EintragPos.
     */
    byte[] NextPos(byte[] line) {
        int l = (line[Pos + 1] + 2);

        byte[] res = new byte[l];
        int i = 0;
        while (i < l) {
            res[i++] = line[Pos++];
        }
        return res;
    }

    /**
     * Decodes the nested entries of one container entry. Pos starts at 0, on the container's own
     * tag, which no case matches, so the walk moves byte by byte until it reaches a known nested
     * tag. DD and DE are flags: their entries are consumed only to move Pos past them.
     */
    private ReportContainer byte_toContainer(byte[] Cont) {
        ReportContainer c = new ReportContainer();

        Pos = 0;
        while (Pos < Cont.length) {
            switch (Cont[Pos]) {
                case (byte) 0xd8:
                    c.turnover = Basic.fromTagedBCDtoString(NextPos(Cont));
                    break;
                case (byte) 0xd9:
                    c.turnoverNeg = Basic.fromTagedBCDtoString(NextPos(Cont));
                    break;
                case (byte) 0xDA:
                    c.vat = Basic.fromTagedBCDtoString(NextPos(Cont));
                    break;
                case (byte) 0xDB:
                    c.vatRate = Basic.fromTagedBCDtoString(NextPos(Cont));
                    break;
                case (byte) 0xdc:
                    c.cnt = Basic.fromTagedbytesToInt(NextPos(Cont));
                    break;
                case (byte) 0xdd:
                    c.overflow = true;
                    NextPos(Cont);
                    break;
                case (byte) 0xde:
                    c.vatChange = true;
                    NextPos(Cont);
                    break;
                default:
                    Pos++;
                    break;
            }
        }
        return c;
    }

    /**
     * Appends one PrintableItem per A0 entry: an A0 entry closes the current item and starts a new
     * one named by its value, and later tags fill that item until the next A0. For A0, A8, A0, A1
     * the list gains two items, the second with a unit.
     */
    public void fillItemList(List<PrintableItem> ItemList) {
        if (itemListEncoded == null) {
            return;
        }
        Base64.Decoder decoder = Base64.getDecoder();
        byte[] decoded = decoder.decode(itemListEncoded.getBytes());
        Pos = 0;
        Item c=null;
        while (Pos < decoded.length) {
            // an entry before the first name tag belongs to no item
            if (c == null && decoded[Pos] != (byte) 0xa0) {
                NextPos(decoded);
                continue;
            }
            switch (decoded[Pos]) {
                case (byte) 0xa0:
                    if(c!=null)
                        ItemList.add(new PrintableItem(c));
                    c=new Item();
                    c.name = Basic.fromTagedASCIItoString(NextPos(decoded));
                    break;
                case (byte) 0xa1:
                    c.unit = Basic.fromTagedASCIItoString(NextPos(decoded));
                    break;
                case (byte) 0xa5:
                    c.dist= Basic.fromTagedbytesToInt(NextPos(decoded));
                    break;
                case (byte) 0xa6:
                    c.hired = Basic.fromTagedbytesToInt(NextPos(decoded));
                    break;
                case (byte) 0xa7:
                    c.touren = Basic.fromTagedbytesToInt(NextPos(decoded));
                    break;
                case (byte) 0xa8:
                    c.price1 = Basic.fromTagedBCDtoString(NextPos(decoded));
                    break;
                case (byte) 0xa9:
                    c.price2 = Basic.fromTagedBCDtoString(NextPos(decoded));
                    break;
                case (byte) 0xad:
                    c.startDate = Basic.fromTagedBCDtoString(NextPos(decoded));
                    break;
                case (byte) 0xae:
                    c.startTime = Basic.fromTagedBCDtoString(NextPos(decoded));
                    break;
                default:
                    Pos++;
                    break;
            }
        }
        // The last item has no following A0 to close it, so it is added here.
        if(c!=null)
            ItemList.add(new PrintableItem(c));
    }

    public String getLifeCycle() {
        return Basic.fromTagedBCDtoString(LifeCycle);
    }

    public String getSeqNoReport() {
        return Basic.fromTagedbytesToInt(SeqNr);
    }

    public String getSeqNoTransactionFirst() {
        return Basic.fromTagedbytesToInt(First);
    }

    public String getSeqNoTransactionLast() {
        return Basic.fromTagedbytesToInt(Last);
    }

    /**
     * tpId and tpIdNo are the keys finish uses to look up the TIM.
     */
    public String getTpId() {
        return Basic.fromTagedASCIItoString(TIM_ID);
    }

    public String getTpIdNo() {
        return Basic.fromTagedbytesToInt(TIM_Nr);
    }

}
