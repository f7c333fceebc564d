/*
 * Decodes two Base64 strings holding a tag-length-value byte stream, splits it into fields and up
 * to six sub-containers, and rebuilds from chosen fields the byte sequence that is appended to a
 * HashBuff for signature checking. finish drives the flow: it joins the decoded request and
 * response bytes and passes them to zerlegeInput. zerlegeInput walks the entries with NextEintrag,
 * stores each one in a byte[] field, and then concatenates the chosen fields through putInToHash
 * and hashContainer. The parsed fields also feed the getters and the TIM lookup that supplies the
 * certificate, so zerlegeInput must run before they return data. fillItemList separately decodes
 * itemListEncoded into items, using NextPos and the Pos cursor that byte_toContainer also uses.
 */
package DorteZo;

import DormeRel.Basic;

import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.List;

import tables.PrintableItem;
import tables.PrintableTIM;
import tables.TimList;

public class TransactionEncoded {

    /**
     * Base64 text decoded first by finish, so its entries come before those of transactionResponse
     * in the parsed stream.
     */
    String transactionRequest;
    String transactionResponse;
    String itemListEncoded;
    public String profile;
    /**
     * Cursor into the stream parsed by zerlegeInput; NextEintrag moves it past each whole entry.
     */
    int EintragPos;


    /**
     * Empty strings let finish and fillItemList decode without null checks, because an empty
     * Base64 string decodes to zero bytes.
     */
    public TransactionEncoded(){
        transactionRequest="";
        transactionResponse="";
        itemListEncoded="";
    }

    /**
     * Returns Sig as hex, as zerlegeInput last set it. buff.certificate is only written when a TIM
     * matches the parsed ID and number; otherwise it keeps its previous value.
     */
    String finish(HashBuff buff, TimList TIMs) throws Exception {
        Base64.Decoder decoder = Base64.getDecoder();

        // Request bytes come first and response bytes after them. A tag present in both ends up
        // holding the response's entry, because zerlegeInput overwrites a field each time it meets
        // the tag.
        List<Byte> decoded = Basic.toByteList(decoder.decode(transactionRequest.getBytes()));
        decoded.addAll(Basic.toByteList(decoder.decode(transactionResponse.getBytes())));

        // The rebuilt hash input is appended to buff.data, after whatever it already holds.
        buff.data.addAll(Basic.toByteList(zerlegeInput(Basic.toPrimitives(Basic.toBytes(decoded)))));
        // Uses getTpId and getTpIdNo, which read fields filled by the zerlegeInput call just
        // above, so this lookup must stay after it.
        PrintableTIM TIM = TIMs.searchTIM(getTpId(), getTpIdNo());
        if (TIM != null)
            buff.certificate = TIM.getCertificate();
        return Basic.bytesToHex(Sig);
    }

    /**
     * Each field holds a whole entry as NextEintrag returns it: tag byte, length byte, then value.
     * Null means the tag was not seen. Sig differs, because zerlegeInput strips its first two
     * bytes.
     */
    byte[] Datum = null;
    byte[] Time = null;
    byte[] Bediener = null;
    byte[] TIM_ID = null;
    byte[] TIM_Nr = null;
    byte[] Sig = null;
    byte[] SeqNr = null;
    byte[] Cont1 = null;
    byte[] Cont2 = null;
    byte[] Cont3 = null;
    byte[] Cont4 = null;
    byte[] Cont5 = null;
    byte[] Cont6 = null;

    byte[] Umsatz = null;
    byte[] Umsatzsteuersatz = null;
    byte[] Hash = null;
    byte[] Excl = null; // Optional - Nur gesetzt, wenn der Beleg USt-exklusive Belegdaten enthält
    byte[] Train = null;
    byte[] Cur = null;// Optional - Nur gesetzt, wenn der Beleg die Belegwährung enthält
    byte[] byte_deliveryNote=null;// Optional - Nur gesetzt, wenn die Belegdaten Lieferungsdaten enthalten
    byte[] byte_turnoverthird=null;
    /**
     * Slot k holds the parsed content of tag 0xE1+k; zerlegeInput clears all six slots before each
     * parse.
     */
    public TransactionContainer container[] = new TransactionContainer[6];
    /**
     * Set only by the presence of tag 0xE7 or 0xE8; the contents of those entries are discarded.
     */
    public  boolean turnoverthird = false;
    public  boolean deliverynote =false;

    /**
     * Cursor shared by NextPos, byte_toContainer and fillItemList; each of them resets it to 0
     * before walking its own array.
     */
    int Pos;

    /**
     * The length comes from the byte after the tag, and the copy covers tag, length byte and
     * value. Example: with C4 03 41 42 43 at EintragPos 5, l is 5, all five bytes are returned and
     * EintragPos ends at 10.
     */
    byte[] NextEintrag(byte[] line) {
        int l = line[EintragPos + 1] + 2;
        byte[] res = new byte[l];
        int i = 0;

        while (i < l) {
            res[i++] = line[EintragPos++];
        }
        return res;
    }

    byte[] zerlegeInput(byte[] HexInput) throws UnsupportedEncodingException, Exception {
        // Only the cursor and the container slots are reset. The byte[] fields are not, so a tag
        // missing from this input keeps the value left by an earlier call on the same object.
        EintragPos = 0;
        int max = container.length;
        for (int i = 0; i < max; i++)
            container[i] = null;
    // A recognised tag consumes its whole entry. Any other byte advances the cursor by one, so the
    // bytes inside an unrecognised entry are scanned one by one.
    while(EintragPos<HexInput.length)
        switch (HexInput[EintragPos]) {
            // Only the value bytes of the signature are kept. Example: 9E 40 followed by 64 bytes
            // leaves a 64-byte Sig.
            case (byte) 0x9E:
                Sig = NextEintrag(HexInput);
                if (Sig != null) {
                    byte[] H = new byte[Sig.length - 2];
                    System.arraycopy(Sig, 2, H, 0, Sig.length - 2);
                    Sig = H.clone();
                }

                break;
            case (byte) 0xC4:
                TIM_ID = NextEintrag(HexInput);
                break;

            case (byte) 0xC5:
                TIM_Nr = NextEintrag(HexInput);
                break;

            case (byte) 0xC6:
                Bediener = NextEintrag(HexInput);
                break;
            case (byte) 0xC7:
                Hash = NextEintrag(HexInput);
                break;
            case (byte) 0xC8:
                Cur= NextEintrag(HexInput);
                break;
            case (byte) 0xC9:
                Excl = NextEintrag(HexInput);
                break;
            case (byte) 0xCA:
                Train = NextEintrag(HexInput);
                break;

            case (byte) 0xCB:
                SeqNr = NextEintrag(HexInput);
                break;

            case (byte) 0xCD:
                Datum = NextEintrag(HexInput);
                break;

            case (byte) 0xCE:
                Time = NextEintrag(HexInput);
                break;
            case (byte) 0xD7:
                byte_deliveryNote = NextEintrag(HexInput);
                break;

            // Each container entry is kept both raw, for building the hash input, and parsed into
            // container[0..5].
            case (byte) 0xE1:
                Cont1 = NextEintrag(HexInput);
                container[0] = byte_toContainer(Cont1);
                break;

            case (byte) 0xE2:
                Cont2 = NextEintrag(HexInput);
                container[1] = byte_toContainer(Cont2);
                break;

            case (byte) 0xE3:
                Cont3 = NextEintrag(HexInput);
                container[2] = byte_toContainer(Cont3);
                break;

            case (byte) 0xE4:
                Cont4 = NextEintrag(HexInput);
                container[3] = byte_toContainer(Cont4);
                break;

            case (byte) 0xE5:
                Cont5 = NextEintrag(HexInput);
                container[4] = byte_toContainer(Cont5);
                break;

            case (byte) 0xE6:
                Cont6 = NextEintrag(HexInput);
                container[5] = byte_toContainer(Cont6);
                break;

            // 0xE7 and 0xE8 record presence only; NextEintrag is called just to move past the
            // entry.
            case (byte) 0xE7:
                turnoverthird = true;
                NextEintrag(HexInput);
                break;

            case (byte) 0xE8:
                deliverynote = true;
                NextEintrag(HexInput);
                break;

            // Unknown byte: step over it by one position.
            default:
                EintragPos++;
        }
        // The hash input is built in a fixed order, whatever order the stream had: date, time, TIM
        // ID, TIM number, operator, Hash, Excl, Train, delivery note, sequence number, then the
        // six containers. Cur, Sig and the 0xE7/0xE8 entries are left out. Absent fields are
        // skipped, and each piece keeps its tag and length bytes.
        byte[] H = null;
        H = putInToHash(H, Datum);
        H = putInToHash(H, Time);
        H = putInToHash(H, TIM_ID);
        H = putInToHash(H, TIM_Nr);
        H = putInToHash(H, Bediener);
        H = putInToHash(H, Hash);
        H = putInToHash(H, Excl);
        H = putInToHash(H, Train);
        H = putInToHash(H, byte_deliveryNote);
        H = putInToHash(H, SeqNr);

        // Containers go in filtered by hashContainer, so their 0xD9 and 0xDA entries are not part
        // of the hash input.
        H = putInToHash(H, hashContainer(Cont1));
        H = putInToHash(H, hashContainer(Cont2));
        H = putInToHash(H, hashContainer(Cont3));
        H = putInToHash(H, hashContainer(Cont4));
        H = putInToHash(H, hashContainer(Cont5));
        H = putInToHash(H, hashContainer(Cont6));

        return H;
    }

    // Copies the container without its 0xD9 and 0xDA entries and adjusts the length byte
    byte[] hashContainer(byte[] Container) throws UnsupportedEncodingException, Exception {
        // Example: E1 0A D8 03 a b c DA 03 d e f becomes E1 05 D8 03 a b c. The buffer is sized
        // from the original length, which is enough because entries are only removed.
        if (Container == null)
            return null;

        // Both cursors start after the container's own tag and length byte, which are copied
        // unchanged.
        int ContPos = 2;
        int ResPos = 2;
        byte[] result = new byte[Container[1] + 2];
        System.arraycopy(Container, 0, result, 0, 2);

        while (ContPos < Container.length) {
            if (Container[ContPos] != (byte) 0xd9 && Container[ContPos] != (byte) 0xda) {
                System.arraycopy(Container, ContPos, result, ResPos, Container[ContPos + 1] + 2);
                ResPos = ResPos + Container[ContPos + 1] + 2;
            }
            // Every entry, kept or dropped, is skipped using its own length byte.
            ContPos = ContPos + Container[ContPos + 1] + 2;
        }
        byte[] H = new byte[ResPos];
        System.arraycopy(result, 0, H, 0, ResPos);
        H[1] = (byte) (ResPos - 2);
        return (H.clone());
    }

    /**
     * Returns ToHash followed by Param. A null Param returns ToHash unchanged, and a null ToHash
     * returns a copy of Param. Example: [1,2] and [3] give [1,2,3].
     */
    byte[] putInToHash(byte[] ToHash, byte[] Param) {
        if (Param != null) {
            if (ToHash == null)
                return (Param.clone());
            byte[] H = new byte[ToHash.length + Param.length];
            System.arraycopy(ToHash, 0, H, 0, ToHash.length);
            System.arraycopy(Param, 0, H, ToHash.length, Param.length);
            return (H.clone());
        }
        return ToHash;
    }

    /**
     * The getters pass the whole stored entry, tag and length included, to the Basic "Taged"
     * helpers.
     */
    public String getDate() {
        return (Basic.fromTagedBCDtoString(Datum));
    }

    public String getTime() {
        return (Basic.fromTagedBCDtoString(Time));
    }

    public String getOperatorId() {
        return Basic.fromTagedASCIItoString(Bediener);
    }

    public String getCurrency() {
        return Basic.fromTagedbytesToInt(Cur);
    }

    public String getSeqNoTransaction() {
        return Basic.fromTagedbytesToInt(SeqNr);
    }

    /**
     * Presence flag: true only when an 0xC9 entry was parsed.
     */
    public boolean getVatAddon() {

        if (Excl == null)
            return false;
        return true;
    }

    public boolean getTraining() {
        if (Train == null)
            return false;

        return true;
    }

    /**
     * True when an 0xD7 entry was parsed; otherwise falls back to the flag set by tag 0xE8.
     */
    public boolean getDeliverynote() {
        if (byte_deliveryNote == null)
            return deliverynote;
        return true;
    }
    /**
     * Falls back to the flag set by tag 0xE7 when byte_turnoverthird is null.
     */
    public boolean getTurnoverthird() {
        if (byte_turnoverthird == null)
            return turnoverthird;
        return true;
    }

    public String getTpId() {
        return Basic.fromTagedASCIItoString(TIM_ID);
    }

    public String getTpIdNo() {
        return Basic.fromTagedbytesToInt(TIM_Nr);
    }


    public String getSig() {
        return "";
    }

    /**
     * Works like NextEintrag, but on the shared Pos cursor.
     */
    byte[] NextPos(byte[] line) {
        int l = line[Pos + 1] + 2;
        byte[] res = new byte[l];
        int i = 0;

        while (i < l) {
            res[i++] = line[Pos++];
        }
        return res;
    }

    /**
     * The walk starts at offset 0 of the whole container entry, so the container's tag and length
     * byte go through the one-step default. Each of the five inner tags fills one field, decoded
     * from BCD.
     */
    private TransactionContainer byte_toContainer(byte[] Cont) {
        TransactionContainer c = new TransactionContainer();
        Pos = 0;
        while (Pos < Cont.length) {
            switch (Cont[Pos]) {
                case (byte) 0xD8:
                    c.turnover = Basic.fromTagedBCDtoString(NextPos(Cont));
                    break;
                case (byte) 0xD9:
                    c.turnoverNeg = Basic.fromTagedBCDtoString(NextPos(Cont));
                    break;
                case (byte) 0xDA:
                    c.vat = Basic.fromTagedBCDtoString(NextPos(Cont));
                    break;
                case (byte) 0xDB:
                    c.vatRate = Basic.fromTagedBCDtoString(NextPos(Cont));
                    break;
                case (byte) 0xD6:
                    c.turnoverthird = Basic.fromTagedBCDtoString(NextPos(Cont));
                    break;

                default:
                    Pos++;
            }
        }
        return c;
    }
    /**
     * Each 0xA0 (quantity) or 0xB0 (distance) tag starts a new Item and adds the previous one to
     * ItemList. Later tags fill the current item. Empty input adds nothing.
     */
    public void fillItemList(List<PrintableItem> ItemList){
        Base64.Decoder decoder = Base64.getDecoder();
        byte[] decoded =  decoder.decode(itemListEncoded.getBytes());
        Pos=0;
        Item c=null;
        while (Pos < decoded.length) {
            // an entry before the first quantity or distance tag belongs to no item
            if (c == null && decoded[Pos] != (byte) 0xA0 && decoded[Pos] != (byte) 0xB0) {
                NextPos(decoded);
                continue;
            }
            switch (decoded[Pos]) {
                case (byte) 0xA0:
                    if(c!=null) {
                        ItemList.add(new PrintableItem(c));
                    }
                    c = new Item();
                    c.qnt = Basic.fromTagedASCIItoString(NextPos(decoded));
                    break;

                case (byte) 0xB0:
                    if(c!=null) {
                        ItemList.add(new PrintableItem(c));
                    }
                    c = new Item();
                    c.dist = Basic.fromTagedbytesToInt(NextPos(decoded));
                    break;
                case (byte) 0xA2:
                    c.name = Basic.fromTagedASCIItoString(NextPos(decoded));
                    break;

                case (byte) 0xA1:
                    c.unit = Basic.fromTagedASCIItoString(NextPos(decoded));
                    break;
                case (byte) 0xBD:
                    c.startDate = Basic.fromTagedBCDtoString(NextPos(decoded));
                    break;
                case (byte) 0xBE:
                    c.startTime = Basic.fromTagedBCDtoString(NextPos(decoded));
                    break;
                case (byte) 0xB1:
                    c.price1 = Basic.fromTagedBCDtoString(NextPos(decoded));
                    break;

                case (byte) 0xB2:
                    c.price2 = Basic.fromTagedBCDtoString(NextPos(decoded));
                    break;

                case (byte) 0xB3:
                    c.price3 = Basic.fromTagedBCDtoString(NextPos(decoded));
                    break;

                case (byte) 0xB4:
                    c.price4 = Basic.fromTagedBCDtoString(NextPos(decoded));
                    break;

                case (byte) 0xB5:
                    c.price5 = Basic.fromTagedBCDtoString(NextPos(decoded));
                    break;

                case (byte) 0xB6:
                    c.price6 = Basic.fromTagedBCDtoString(NextPos(decoded));
                    break;

                // These flag tags carry a length byte but no value, so exactly two bytes are
                // skipped.
                case (byte) 0xAA:
                    c.discountSurcharge = true;  // no data parts
                    Pos += 2;
                    break;

                case (byte) 0xAB:
                    c.voucher = true;  // no data parts
                    Pos += 2;
                    break;

                case (byte) 0xAC:
                    c.thirdParty = true;  // no data parts
                    Pos += 2;
                    break;

                case (byte) 0xAD:
                    c.deliverynote = true;  // no data parts
                    Pos += 2;
                    break;
                default:
                    Pos++;
            }
        }
        // The last item has no following start tag to add it, so it is added here.
        if(c!=null)
            ItemList.add(new PrintableItem(c));

    }
}
