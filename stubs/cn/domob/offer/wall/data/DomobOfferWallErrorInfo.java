// Stand-in for the Domob offer wall's error report; the stand-in offer wall never fails.
package cn.domob.offer.wall.data;

public class DomobOfferWallErrorInfo {
}
