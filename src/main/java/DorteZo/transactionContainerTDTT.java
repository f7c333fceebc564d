/*
 * Holds a turnover and negative-turnover string pair, empty until setData replaces both.
 */
package DorteZo;

class transactionContainerTDTT {
    public String turnover="";
    public String turnoverNeg="";
    public transactionContainerTDTT(){
    }
    void setData(String turnover,String turnoverNeg){
        this.turnover=turnover;
        this.turnoverNeg=turnoverNeg;
    }

}
