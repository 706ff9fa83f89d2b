/*
 * Static helpers for checkout code that search, copy, compare and shrink lists of BasketItem, and
 * that price their add-on prices, taxes and fees. Item identity comes from itemKey, a string built
 * from price, discount, category, flag, add-on and property-bag fields but not from quantity.
 * isSameItem, findEquivalent, basketItemsKey and removeQuantityFrom all rely on that key.
 * removeQuantityFrom and removeProductQuantityFrom zero quantities while they scan and delete
 * zero-quantity entries only afterwards, so indexes stay valid during the scan, while takeItems
 * deletes emptied entries as it walks back from the end. Discount arguments are percentages where
 * 100 means full price, and the fee methods read their options from a FeeFactor and may round
 * through applyFeeScale.
 */
package cn.garravan.valririo.checkout.discount3;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.vo.AdditionalPriceItem;
import cn.garravan.valririo.checkout.vo.Basket;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.FeeFactor;
import cn.garravan.valririo.checkout.vo.PropertyBag;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BasketHelper {

   /**
    * Returns the first item whose product uid equals productUid, or null when none match; later
    * items of the same product are ignored.
    */
   public static BasketItem findItem(List<BasketItem> basketItems, final long productUid) {
      return findFirstMatching(basketItems, new ItemMatcher() {
         @Override
         public boolean matches(BasketItem basketItem) {
            return basketItem.getProductUid() == productUid;
   }
   });
   }

   /**
    * Checks items in list order and stops at the first match, so the matcher is not called on
    * later items; returns null for an empty list or no match.
    */
   public static BasketItem findFirstMatching(List<BasketItem> basketItems, BasketHelper.ItemMatcher itemMatcher) {
      for(int i = 0; i < basketItems.size(); ++i) {
         BasketItem basketItem = basketItems.get(i);
         if(itemMatcher.matches(basketItem)) {
            return basketItem;
         }
      }

      return null;
   }

   /**
    * Collects every item of the product, not only the first, in list order.
    */
   public static List<BasketItem> findAllItems(List<BasketItem> basketItems, final long productUid) {
      return findAllMatching(basketItems, new ItemMatcher() {
         @Override
         public boolean matches(BasketItem basketItem) {
            return basketItem.getProductUid() == productUid;
   }
   });
   }

   /**
    * Always returns a new list, empty when nothing matches; it holds the same item objects as
    * basketItems, so changing them changes the basket.
    */
   public static List<BasketItem> findAllMatching(List<BasketItem> basketItems, BasketHelper.ItemMatcher itemMatcher) {
      ArrayList matchingItems = new ArrayList();

      for(int i = 0; i < basketItems.size(); ++i) {
         BasketItem basketItem = basketItems.get(i);
         if(itemMatcher.matches(basketItem)) {
            matchingItems.add(basketItem);
         }
      }

      return matchingItems;
   }

   /**
    * Matches by itemKey, so an item counts as equivalent when its price, discount, flag, add-on
    * and property fields agree, even if its quantity, name or barcode differ; returns null if none
    * does.
    */
   public static BasketItem findEquivalent(List<BasketItem> basketItems, BasketItem targetItem) {
      for(int i = 0; i < basketItems.size(); ++i) {
         BasketItem basketItem = basketItems.get(i);
         if(isSameItem(targetItem, basketItem)) {
            return basketItem;
         }
      }

      return null;
   }

   /**
    * Each item adds quantity times its unit total with both percentages at 100, that is sell price
    * plus every add-on price undiscounted; sell price 10, add-ons 2 and 3 and quantity 2 give 2 ×
    * 15 = 30. An empty collection gives zero.
    */
   public static BigDecimal totalAmount(Collection<BasketItem> basketItems) {
      BigDecimal amount = BigDecimal.ZERO;

      BasketItem basketItem;
      // The sum is done in the for update, which runs after the body has read the next item.
      for(Iterator iterator = basketItems.iterator(); iterator.hasNext(); amount = amount.add(basketItem.getQuantity().multiply(getUnitTotal(basketItem, BigDecimal.valueOf(100L), BigDecimal.valueOf(100L))))) {
         basketItem = (BasketItem)iterator.next();
      }

      return amount;
   }

   /**
    * Per-unit price: sell price plus the add-on prices of all keys at the given percentages, with
    * no quantity and no tax adjustment.
    */
   public static BigDecimal getUnitTotal(BasketItem item, BigDecimal discount, BigDecimal customerCoupon) {
      BigDecimal total = item.getSellPrice().add(additionalAmount(item, discount, customerCoupon, (String)null));
      return total;
   }

   public static BigDecimal totalQuantity(Collection<BasketItem> basketItems) {
      BigDecimal quantity = BigDecimal.ZERO;

      BasketItem basketItem;
      for(Iterator iterator = basketItems.iterator(); iterator.hasNext(); quantity = quantity.add(basketItem.getQuantity())) {
         basketItem = (BasketItem)iterator.next();
      }

      return quantity;
   }

   /**
    * Builds a new list of copies in the same order, so later quantity changes on the copies leave
    * the input items as they were.
    */
   public static List<BasketItem> copyAll(List<BasketItem> basketItems) {
      ArrayList copiedItems = new ArrayList();
      Iterator iterator = basketItems.iterator();

      while(iterator.hasNext()) {
         BasketItem basketItem = (BasketItem)iterator.next();
         copiedItems.add(copyItem(basketItem));
      }

      return copiedItems;
   }

   public static BasketItem copyItem(BasketItem basketItem) {
      BasketItem copy = new BasketItem();
      copyFields(basketItem, copy);
      return copy;
   }

   /**
    * Sets each listed field on copy from basketItem through its setter; any BasketItem field not
    * listed here keeps the value copy already had, and the setters decide whether lists and bags
    * are shared or duplicated.
    */
   public static void copyFields(BasketItem basketItem, BasketItem copy) {
      copy.setProductUid(basketItem.getProductUid());
      copy.setQuantity(basketItem.getQuantity());
      copy.setSellPrice(basketItem.getSellPrice());
      copy.setCustomerDiscount(basketItem.getCustomerDiscount());
      copy.setManualDiscount(basketItem.getManualDiscount());
      copy.setPropertyBag(basketItem.getPropertyBag());
      copy.setRewardPoint(basketItem.getRewardPoint());
      copy.setRewardPointType(basketItem.getRewardPointType());
      copy.setDisableEntireDiscount(basketItem.isDisableEntireDiscount());
      copy.setIsPoint(basketItem.getIsPoint());
      copy.setBarcode(basketItem.getBarcode());
      copy.setDisableMergeAndSplit(basketItem.getDisableMergeAndSplit());
      copy.setAdditionalPriceItems(basketItem.getAdditionalPriceItems());
      copy.setCategoryUid(basketItem.getCategoryUid());
      copy.setGift(basketItem.isGift());
      copy.setName(basketItem.getName());
      copy.setProductTagUids(basketItem.getProductTagUids());
      copy.setTaxFeeRate(basketItem.getTaxFeeRate());
      copy.setSellPriceContainsTaxFee(basketItem.getSellPriceContainsTaxFee());
      copy.setRetailPrice(basketItem.getRetailPrice());
      copy.setScaleWeighing(basketItem.isScaleWeighing());
      copy.setDisableDiscount(basketItem.isDisableDiscount());
   }

   /**
    * Withdraws the item's whole quantity, scanning from the left and deleting items left at zero.
    */
   public static void removeItem(List<BasketItem> basketItems, BasketItem basketItem) {
      removeQuantity(basketItems, basketItem, basketItem.getQuantity(), true);
   }

   public static void removeQuantity(List<BasketItem> basketItems, BasketItem baseItem, BigDecimal withdrawQuantity, boolean inLeft) {
      removeQuantityFrom(basketItems, baseItem, withdrawQuantity, true, inLeft);
   }

   // Withdraws the quantity from the items equal to baseItem, scanning from the left or from the right.
   public static void removeQuantityFrom(List<BasketItem> basketItems, BasketItem baseItem, BigDecimal withdrawQuantity, boolean removeZero, boolean inLeft) {
      if(basketItems != null) {
         // Shortcut for when the given item itself is in the list and its whole quantity is
         // withdrawn: only that item is zeroed, and other equivalent items keep their quantity.
         // contains relies on BasketItem.equals.
         if(basketItems.contains(baseItem) && baseItem.getQuantity().compareTo(withdrawQuantity) == 0) {
            baseItem.setQuantity(BigDecimal.ZERO);
            // The clean-up pass deletes every item whose quantity is zero, including items that
            // were zero before this call, and keeps items with a null quantity; it walks backwards
            // so removals don't shift the indexes still to visit.
            if(removeZero) {
               for(int j = basketItems.size() - 1; j >= 0; --j) {
                  if(basketItems.get(j).getQuantity() != null && basketItems.get(j).getQuantity().compareTo(BigDecimal.ZERO) == 0) {
                     basketItems.remove(j);
                  }
               }
            }

         } else {
            // The amount withdrawn never exceeds baseItem's own quantity, even when other
            // equivalent items hold more.
            if(withdrawQuantity.compareTo(baseItem.getQuantity()) > 0) {
               withdrawQuantity = baseItem.getQuantity();
            }

            int i = 0;
            if(!inLeft) {
               i = basketItems.size() - 1;
            }

            // While an equivalent item holds less than the remaining amount, it is emptied and the
            // rest carries on; otherwise it gives the remainder. Example from the left, with
            // baseItem at quantity 5, withdrawing 4 from [X:2, Y:1, X':3], where X and X' are
            // equivalent to baseItem: X goes to 0 carrying 2, Y is skipped, X' goes to 1 and the
            // scan stops; clean-up leaves [Y:1, X':1].
            while(i < basketItems.size() && i >= 0 && basketItems.size() != 0) {
               BasketItem target = basketItems.get(i);
               if(!isSameItem(target, baseItem)) {
                  if(inLeft) {
                     ++i;
                  } else {
                     --i;
                  }
               } else {
                  boolean finish = false;
                  BigDecimal restQuantity = withdrawQuantity;
                  // finish marks that this match was too small: it is emptied, and the loop goes
                  // on with restQuantity.
                  if(target.getQuantity().compareTo(withdrawQuantity) < 0) {
                     restQuantity = withdrawQuantity.subtract(target.getQuantity());
                     withdrawQuantity = target.getQuantity();
                     finish = true;
                  }

                  target.setQuantity(target.getQuantity().subtract(withdrawQuantity));
                  if(target.getQuantity().compareTo(BigDecimal.ZERO) != 0) {
                     if(inLeft) {
                        --i;
                     } else {
                        ++i;
                     }
                  }

                  // Only finish decides whether the scan continues: an emptied match moves one
                  // step on in the scan direction with the remainder, and anything else ends the
                  // scan.
                  if(finish) {
                     if(inLeft) {
                        ++i;
                     } else {
                        --i;
                     }

                     withdrawQuantity = restQuantity;
                  } else {
                     break;
                  }
               }
            }

            if(removeZero) {
               for(int j = basketItems.size() - 1; j >= 0; --j) {
                  if(basketItems.get(j).getQuantity() != null && basketItems.get(j).getQuantity().compareTo(BigDecimal.ZERO) == 0) {
                     basketItems.remove(j);
                  }
               }
            }
         }
      }
   }

   /**
    * Withdraws from the left and deletes zero-quantity items afterwards.
    */
   public static void removeProductQuantity(List<BasketItem> basketItems, long productUid, BigDecimal withdrawQuantity) {
      removeProductQuantityFrom(basketItems, productUid, withdrawQuantity, true,true);
   }

   // Withdraws the quantity from the items of the product; items that may not be split are only taken whole.
   public static void removeProductQuantityFrom(List<BasketItem> basketItems, long productUid, BigDecimal withdrawQuantity, boolean removeZero, boolean inLeft) {
      // basketItems must not be null here, since size() is called on it directly.
      int i = 0;
      if(!inLeft) {
         i = basketItems.size() - 1;
      }

      // If the product holds less than withdrawQuantity, every takeable item is emptied and the
      // remainder is dropped when the scan runs off the end of the list.
      while(i < basketItems.size() && i >= 0 && basketItems.size() != 0) {
          BasketItem target = basketItems.get(i);
          if(target.getProductUid() != productUid) {
              if(inLeft) {
                  ++i;
              } else {
                  --i;
              }
          } else if(target.getDisableMergeAndSplit() != 1 || target.getQuantity().compareTo(withdrawQuantity) == 0) {
              boolean finish = false;
              BigDecimal restQuantity = withdrawQuantity;
              if(target.getQuantity().compareTo(withdrawQuantity) < 0) {
                  restQuantity = withdrawQuantity.subtract(target.getQuantity());
                  withdrawQuantity = target.getQuantity();
                  finish = true;
              }

              target.setQuantity(target.getQuantity().subtract(withdrawQuantity));
              if(target.getQuantity().compareTo(BigDecimal.ZERO) != 0) {
                  if(inLeft) {
                      --i;
                  } else {
                      ++i;
                  }
              }

              if(finish) {
                  if(inLeft) {
                      ++i;
                  } else {
                      --i;
                  }

                  withdrawQuantity = restQuantity;
              } else {
                  break;
              }
          } else if(inLeft) {
              ++i;
          } else {
              --i;
          }
      }

      if(removeZero) {
         for(int j = basketItems.size() - 1; j >= 0; --j) {
            if(basketItems.get(j).getQuantity() != null && basketItems.get(j).getQuantity().compareTo(BigDecimal.ZERO) == 0) {
               basketItems.remove(j);
            }
         }
      }
   }

   /**
    * Reads text of the form uid:quantity separated by '|'; for example "101:2|102:1.5" gives
    * product 101 with quantity 2 and product 102 with quantity 1.5, and only uid and quantity are
    * set on each new item. Null or empty text gives an empty list.
    */
   public static List<BasketItem> parseItems(String basketItemsText) {
      ArrayList basketItems = new ArrayList();
      if(basketItemsText != null && basketItemsText.length() != 0) {
         String[] basketItemTexts = basketItemsText.split("\\|");

         for(String basketItemText : basketItemTexts) {
            String[] basketItemParts = basketItemText.split(":");
            // Segments with fewer than two ':'-separated parts are skipped, and parts after the
            // second are ignored; a non-numeric uid or quantity throws NumberFormatException from
            // Long.parseLong or the BigDecimal constructor.
            if(basketItemParts.length >= 2) {
               long productUid = Long.parseLong(basketItemParts[0]);
               BigDecimal quantity = new BigDecimal(basketItemParts[1]);
               BasketItem basketItem = new BasketItem();
               basketItem.setProductUid(productUid);
               basketItem.setQuantity(quantity);
               basketItems.add(basketItem);
            }
         }

         return basketItems;
      } else {
         return basketItems;
      }
   }

   /**
    * The result is keyed by product uid and holds copies, so the input items are not changed.
    * Within items0, a later item of the same product replaces the earlier copy; items of items1
    * add their quantity to a copy already present. Example: items0 [101:2] and items1 [101:3,
    * 102:1] give {101:5, 102:1}.
    */
   public static Map<Long, BasketItem> mergeItems(List<BasketItem> items0, List<BasketItem> items1) {
      HashMap mergedItems = new HashMap();
      Iterator iterator = items0.iterator();

      while(iterator.hasNext()) {
         BasketItem basketItem = (BasketItem)iterator.next();
         mergedItems.put(Long.valueOf(basketItem.getProductUid()), copyItem(basketItem));
      }

      iterator = items1.iterator();

      while(iterator.hasNext()) {
         BasketItem basketItem = (BasketItem)iterator.next();
         if(mergedItems.containsKey(Long.valueOf(basketItem.getProductUid()))) {
            BasketItem existed = (BasketItem)mergedItems.get(Long.valueOf(basketItem.getProductUid()));
            existed.setQuantity(existed.getQuantity().add(basketItem.getQuantity()));
         } else {
            mergedItems.put(Long.valueOf(basketItem.getProductUid()), copyItem(basketItem));
         }
      }

      return mergedItems;
   }

   /**
    * Two null lists match, and because the key sorts add-ons by key, the same add-ons in another
    * order also match.
    */
   public static boolean sameAdditionalPrices(List<AdditionalPriceItem> additionalPrices0, List<AdditionalPriceItem> additionalPrices1) {
      return additionalPricesKey(additionalPrices0).equals(additionalPricesKey(additionalPrices1));
   }

   /**
    * Keys each add-on by its key and price after a stable sort on the key, so list order matters
    * only among add-ons with equal keys. Prices are appended as BigDecimal text, so 1.0 and 1.00
    * make different keys.
    */
   private static String additionalPricesKey(List<AdditionalPriceItem> additionalPrices) {
      if(additionalPrices == null) {
         return "{}";
      } else {
         ArrayList<AdditionalPriceItem> sortedAdditionalPrices = new ArrayList<AdditionalPriceItem>(additionalPrices);
         Collections.sort(sortedAdditionalPrices, new Comparator<AdditionalPriceItem>() {
            @Override
            public int compare(AdditionalPriceItem o1, AdditionalPriceItem o2) {
               return o1.getKey().compareTo(o2.getKey());
   }
   });
         StringBuilder builder = new StringBuilder();
         Iterator iterator = sortedAdditionalPrices.iterator();

         while(iterator.hasNext()) {
            AdditionalPriceItem additionalPriceItem = (AdditionalPriceItem)iterator.next();
            builder.append("additionalPriceItem=").append(additionalPriceItemKey(additionalPriceItem)).append(";");
         }

         return UuidUtils.toNameUuid(builder.toString());
      }
   }

   private static String additionalPriceItemKey(AdditionalPriceItem additionalPrice) {
      if(additionalPrice == null) {
         return "{}";
      } else {
         StringBuilder builder = new StringBuilder();
         builder.append("Key=").append(additionalPrice.getKey()).append(";Price=").append(additionalPrice.getPrice()).append(";");
         return UuidUtils.toNameUuid(builder.toString());
      }
   }

   /**
    * Sorting by quantity fixes the order of the keys, and duplicate keys are kept once. Items with
    * equal quantities are ordered by their item key.
    */
   public static String basketItemsKey(List<BasketItem> basketItems) {
      if(basketItems == null) {
         return "{}";
      } else {
         // Sorting a copy keeps the caller's list order. Quantity sets only the order, since it is
         // not in the item keys: [A:1, B:2] and [A:5, B:9] give the same key, while [A:2, B:1]
         // puts B's key first and gives a different one.
         ArrayList<BasketItem> sortedBasketItems = new ArrayList<BasketItem>(basketItems);
         Collections.sort(sortedBasketItems, new Comparator<BasketItem>() {
            @Override
            public int compare(BasketItem o1, BasketItem o2) {
               int result = o1.getQuantity().compareTo(o2.getQuantity());
               return result != 0 ? result : itemKey(o1).compareTo(itemKey(o2));
   }
   });
         StringBuilder builder = new StringBuilder();
         ArrayList keys = new ArrayList();
         Iterator iterator = sortedBasketItems.iterator();

         while(iterator.hasNext()) {
            BasketItem basketItem = (BasketItem)iterator.next();
            String key = itemKey(basketItem);
            if(!keys.contains(key)) {
               keys.add(key);
            }
         }

         builder.append("basketItems=");
         iterator = keys.iterator();

         while(iterator.hasNext()) {
            String key = (String)iterator.next();
            builder.append(key).append(";");
         }

         return UuidUtils.toNameUuid(builder.toString());
      }
   }

   /**
    * Quantity, name, barcode, gift, tax rate, tax inclusion, reward points and tag fields are left
    * out, so items that differ only in these count as the same. The nested add-on and property-bag
    * keys make the result independent of their order.
    */
   static String itemKey(BasketItem basketItem) {
      if(basketItem == null) {
         return "{}";
      } else {
         StringBuilder builder = new StringBuilder();
         builder.append("ProductUid=").append(basketItem.getProductUid()).append(";CustomerDiscount=").append(basketItem.getCustomerDiscount()).append(";ManualDiscount=").append(basketItem.getManualDiscount()).append(";IsDisableDiscount=").append(basketItem.isDisableDiscount()).append(";DisableMergeAndSplit=").append(basketItem.getDisableMergeAndSplit()).append(";CategoryUid=").append(basketItem.getCategoryUid()).append(";SellPrice=").append(basketItem.getSellPrice()).append(";RetailPrice=").append(basketItem.getRetailPrice()).append(";AdditionalPriceItems=").append(additionalPricesKey(basketItem.getAdditionalPriceItems())).append(";PropertyBag=").append(propertyBagKey(basketItem.getPropertyBag())).append(";");
         return UuidUtils.toNameUuid(builder.toString());
      }
   }

   private static String propertyBagKey(PropertyBag propertyBag) {
      if(propertyBag == null) {
         return "{}";
      } else {
         // Sorting a clone leaves the array returned by the bag unsorted, and the sort makes the
         // key independent of the order of the names.
         String[] propertyNames = propertyBag.getAllPropertyNames().clone();
         Arrays.sort(propertyNames);
         StringBuilder builder = new StringBuilder();

         for(String propertyName : propertyNames) {
            Object propertyValue = propertyBag.getProperty(propertyName);
            String propertyValueText = null;
            if(propertyValue != null) {
               propertyValueText = valueToString(propertyValue);
            }

            // A null value is appended as the text null, as StringBuilder does for a null String.
            builder.append(propertyName).append("=").append(propertyValueText).append(";");
         }

         return UuidUtils.toNameUuid(builder.toString());
      }
   }

   private static String valueToString(Object propertyValue) {
      // Non-null values are rendered by the customer service of the DiscountEngine singleton, so
      // keying a bag with values needs both DiscountEngine.getInstance() and its customer service
      // to be non-null.
      return propertyValue == null?null:DiscountEngine.getInstance().getCustomerService().toText(propertyValue);
   }

   /**
    * Compares itemKey strings, so two null items also count as the same.
    */
   public static boolean isSameItem(BasketItem item0, BasketItem item1) {
      return itemKey(item0).equals(itemKey(item1));
   }

   /**
    * Uids in list order, with duplicates kept.
    */
   public static List<Long> productUids(List<BasketItem> basketItems) {
      ArrayList ids = new ArrayList();
      Iterator iterator = basketItems.iterator();

      while(iterator.hasNext()) {
         BasketItem basketItem = (BasketItem)iterator.next();
         ids.add(Long.valueOf(basketItem.getProductUid()));
      }

      return ids;
   }

   /**
    * Per-unit add-on amount: add-ons marked enjoyDiscount are scaled by customerCoupon percent and
    * the others by discount percent; a null key takes all add-ons, otherwise only those whose key
    * matches ignoring case. Example with add-ons 10 (enjoyDiscount) and 4, discount 90 and
    * customerCoupon 80: 10×80/100 + 4×90/100 = 8 + 3.6 = 11.6.
    */
   public static BigDecimal additionalAmount(BasketItem basketItem, BigDecimal discount, BigDecimal customerCoupon, String key) {
      BigDecimal amount = BigDecimal.ZERO;
      // The add-on list must not be null, since its iterator is taken directly.
      Iterator iterator = basketItem.getAdditionalPriceItems().iterator();

      while(iterator.hasNext()) {
         AdditionalPriceItem additionalPriceItem = (AdditionalPriceItem)iterator.next();
         if(key == null || additionalPriceItem.getKey().equalsIgnoreCase(key)) {
            if(additionalPriceItem.isEnjoyDiscount()) {
               // Dividing by 100 with no rounding mode cannot throw, since any quotient by 100 has
               // a finite decimal expansion.
               amount = amount.add(additionalPriceItem.getPrice().multiply(customerCoupon).divide(BigDecimal.valueOf(100L)));
            } else {
               amount = amount.add(additionalPriceItem.getPrice().multiply(discount).divide(BigDecimal.valueOf(100L)));
            }
         }
      }

      return amount;
   }

   /**
    * Net plus tax of the selected add-ons. With rate 15 and a discounted amount of 11.5: if sell
    * prices include tax, net is 11.5 / 1.15 = 10 and tax is 1.5, for a total of 11.5; if not, net
    * stays 11.5 and tax is 1.725, for a total of 13.225.
    */
   public static BigDecimal additionalTotal(BasketItem basketItem, BigDecimal discount, BigDecimal customerCoupon, String key) {
      BigDecimal total = additionalPriceExcludingTax(basketItem, discount, customerCoupon, key).add(additionalTaxAmount(basketItem, discount, customerCoupon, key));
      return total;
   }

   public static BigDecimal additionalPriceExcludingTax(BasketItem basketItem, BigDecimal discount, BigDecimal customerCoupon, String key) {
      BigDecimal total = BigDecimal.ZERO;
      Iterator iterator = basketItem.getAdditionalPriceItems().iterator();

      while(iterator.hasNext()) {
         AdditionalPriceItem additionalPriceItem = (AdditionalPriceItem)iterator.next();
         if(key == null || additionalPriceItem.getKey().equalsIgnoreCase(key)) {
            BigDecimal itemAmount = BigDecimal.ZERO;
            BigDecimal totalPrice;
            if(additionalPriceItem.isEnjoyDiscount()) {
               totalPrice = additionalPriceItem.getPrice().multiply(customerCoupon).divide(BigDecimal.valueOf(100L));
            } else {
               totalPrice = additionalPriceItem.getPrice().multiply(discount).divide(BigDecimal.valueOf(100L));
            }

            if(basketItem.getTaxFeeRate() != null && basketItem.getSellPriceContainsTaxFee()) {
               // Strips tax from a tax-inclusive price by dividing by 1 + rate/100, rounded
               // half-even to 10 decimal places; a null rate leaves the price as it is.
               totalPrice = totalPrice.divide(basketItem.getTaxFeeRate().divide(BigDecimal.valueOf(100L)).add(BigDecimal.ONE), 10, BigDecimal.ROUND_HALF_EVEN);
            }

            total = total.add(totalPrice);
         }
      }

      return total;
   }

   public static BigDecimal additionalTaxAmount(BasketItem basketItem, BigDecimal discount, BigDecimal customerCoupon, String key) {
      BigDecimal total = BigDecimal.ZERO;
      Iterator iterator = basketItem.getAdditionalPriceItems().iterator();

      while(iterator.hasNext()) {
         AdditionalPriceItem additionalPriceItem = (AdditionalPriceItem)iterator.next();
         // With no tax rate, an add-on adds no tax at all.
         if((key == null || additionalPriceItem.getKey().equalsIgnoreCase(key)) && basketItem.getTaxFeeRate() != null) {
            BigDecimal itemAmount = BigDecimal.ZERO;
            if(additionalPriceItem.isEnjoyDiscount()) {
               itemAmount = additionalPriceItem.getPrice().multiply(customerCoupon).divide(BigDecimal.valueOf(100L));
            } else {
               itemAmount = additionalPriceItem.getPrice().multiply(discount).divide(BigDecimal.valueOf(100L));
            }

            if(basketItem.getSellPriceContainsTaxFee()) {
               itemAmount = itemAmount.divide(basketItem.getTaxFeeRate().divide(BigDecimal.valueOf(100L)).add(BigDecimal.ONE), 10, BigDecimal.ROUND_HALF_EVEN);
            }

            // Tax is rate percent of the net amount, computed for each add-on and then summed.
            total = total.add(itemAmount.multiply(basketItem.getTaxFeeRate()).divide(BigDecimal.valueOf(100L)));
         }
      }

      return total;
   }

   /**
    * Undiscounted sum of the add-ons not marked enjoyDiscount, times quantity, with no tax
    * adjustment; such add-ons of 2 and 3 at quantity 4 give 20.
    */
   public static BigDecimal nonDiscountableAdditionalTotal(BasketItem basketItem) {
      BigDecimal total = BigDecimal.ZERO;
      Iterator iterator = basketItem.getAdditionalPriceItems().iterator();

      while(iterator.hasNext()) {
         AdditionalPriceItem additionalPriceItem = (AdditionalPriceItem)iterator.next();
         if(!additionalPriceItem.isEnjoyDiscount()) {
            total = total.add(additionalPriceItem.getPrice());
         }
      }

      return total.multiply(basketItem.getQuantity());
   }

   // Takes the quantity from the end of the list, splitting an item where allowed.
   public static List<BasketItem> takeItems(List<BasketItem> basketItems, BigDecimal takeQuantity, Basket basket) {
      ArrayList takenItems = new ArrayList();
      // A takeQuantity of zero still returns one copy with quantity zero, taken from the last
      // item, when the list is not empty.
      BigDecimal quantity = takeQuantity;
      // Walks backwards from the last item, putting into the result a copy with the taken quantity
      // for each item touched and lowering that item in place. Example taking 4 from [A:2, B:3]: B
      // gives 3 and is deleted, A gives 1 and stays as A:1, and the result is [B:3, A:1]. A
      // request above the list's total empties the list.
      int i = basketItems.size() - 1;

      while(true) {
         if(i >= 0) {
            BasketItem basketItem = basketItems.get(i);
            BasketItem takenItem = copyItem(basketItem);
            BigDecimal newQuantity = quantity.min(basketItem.getQuantity());
            // For items that can't be split, the amount taken is also the exact BigDecimal
            // minimum.
            if(!canMergeOrSplit(basketItem, basket)) {
               newQuantity = basketItem.getQuantity();
               if(newQuantity.compareTo(quantity) > 0) {
                  newQuantity = quantity;
               }
            }

            takenItem.setQuantity(newQuantity);
            takenItems.add(takenItem);
            basketItem.setQuantity(basketItem.getQuantity().subtract(newQuantity));
            // An item left non-empty covered everything still needed, so quantity is now zero and
            // the loop ends below.
            if(basketItem.getQuantity().compareTo(BigDecimal.ZERO) != 0) {
               ++i;
            } else {
               // Removing at i shifts only later entries, so stepping to i - 1 next stays valid.
               basketItems.remove(i);
            }

            quantity = quantity.subtract(newQuantity);
            if(quantity.compareTo(BigDecimal.ZERO) > 0) {
               --i;
               continue;
            }
         }

         return takenItems;
      }
   }

   /**
    * True only when the quantity is a whole number, the item's own disableMergeAndSplit is 0, and
    * no basket item with the same product uid has a non-zero flag. Inside the loop, the
    * whole-number test on basketItem has already passed, so only the other item's flag decides;
    * basketItem itself in the basket does not block, since its flag is 0. A null basket skips the
    * basket check.
    */
   public static boolean canMergeOrSplit(BasketItem basketItem, Basket basket) {
      boolean result = false;
      // compareTo ignores scale, so 3.00 counts as whole and 2.5 does not; a quantity outside int
      // range fails, because intValue keeps only the low 32 bits of the integer part.
      if(basketItem.getQuantity().compareTo(BigDecimal.valueOf(basketItem.getQuantity().intValue())) == 0 && basketItem.getDisableMergeAndSplit() == 0) {
         if(basket != null) {
            Iterator iterator1 = basket.getBasketItems().iterator();

            while(iterator1.hasNext()) {
               BasketItem potentialDuplication = (BasketItem)iterator1.next();
               if(potentialDuplication.getProductUid() == basketItem.getProductUid() && (basketItem.getQuantity().compareTo(BigDecimal.valueOf(basketItem.getQuantity().intValue())) != 0 || potentialDuplication.getDisableMergeAndSplit() != 0)) {
                  return result;
               }
            }
         }
         result = true;
      }
      return result;
   }

   /**
    * Each item fee, and each add-on fee inside it, has already passed through applyFeeScale, so
    * with ADAPTIVE_SCALE rounding is applied at add-on, item and total level.
    */
   public static BigDecimal totalFee(Collection<BasketItem> basketItems, FeeFactor factor) {
      BigDecimal totalFee = BigDecimal.ZERO;

      BasketItem basketItem;
      for(Iterator iterator = basketItems.iterator(); iterator.hasNext(); totalFee = totalFee.add(itemFee(basketItem, factor))) {
         basketItem = (BasketItem)iterator.next();
      }

      return applyFeeScale(totalFee, factor);
   }

   /**
    * Sell price is added unless BASKET_ITEM__EXCLUDE_BASKET_ITEM is set, once under SINGLE and
    * times quantity otherwise, with no tax stripping; add-on fees are added in either case. Sell
    * price 10 at quantity 3 without SINGLE gives 30 plus the add-ons.
    */
   public static BigDecimal itemFee(BasketItem basketItem, FeeFactor factor) {
      BigDecimal fee = BigDecimal.ZERO;
      BigDecimal ignoredAdditionalPricesFee = BigDecimal.ZERO;
      if(!factor.hasFeeType(FeeFactor.FeeType.BASKET_ITEM__EXCLUDE_BASKET_ITEM)) {
         BigDecimal basketPrice = basketItem.getSellPrice();
         if(factor.hasFeeType(FeeFactor.FeeType.SINGLE)) {
            fee = fee.add(basketPrice);
         } else {
            fee = fee.add(basketPrice.multiply(basketItem.getQuantity()));
         }
      }

      AdditionalPriceItem additionalPriceItem;
      for(Iterator iterator = basketItem.getAdditionalPriceItems().iterator(); iterator.hasNext(); fee = fee.add(additionalPriceFee(basketItem, additionalPriceItem, factor))) {
         additionalPriceItem = (AdditionalPriceItem)iterator.next();
      }

      return applyFeeScale(fee, factor);
   }

   /**
    * Options come from the factor's property bag: an add-on key filter and two percentages, the
    * item discount for enjoyDiscount add-ons and the basket discount for the others, each taken as
    * 100 when absent. A stored value of another type fails its cast with ClassCastException.
    */
   public static BigDecimal additionalPriceFee(BasketItem basketItem, AdditionalPriceItem additionalPriceItem, FeeFactor factor) {
      BigDecimal fee = BigDecimal.ZERO;
      String additionalPriceKey = (String)factor.getPropertyBag().getProperty(FeeFactor.FeeProperyKey.BASKET_ITEM__ADDITIONAL_PRICE_KEY, (Object)null);
      BigDecimal basketItemDiscount = (BigDecimal)factor.getPropertyBag().getProperty(FeeFactor.FeeProperyKey.BASKET_ITEM_DISCOUNT__DISCOUNT, (Object)null);
      BigDecimal basketDiscount = (BigDecimal)factor.getPropertyBag().getProperty(FeeFactor.FeeProperyKey.BASKET__DISCOUNT, (Object)null);
      if(basketDiscount == null) {
         basketDiscount = BigDecimal.valueOf(100L);
      }

      if(basketItemDiscount == null) {
         basketItemDiscount = BigDecimal.valueOf(100L);
      }

      // An add-on that the filter excludes returns zero without scaling.
      if(additionalPriceKey != null && !additionalPriceItem.getKey().equalsIgnoreCase(additionalPriceKey)) {
         return fee;
      }

      BigDecimal basketPrice = BigDecimal.ZERO;
      if(additionalPriceItem.isEnjoyDiscount()) {
         basketPrice = additionalPriceItem.getPrice().multiply(basketItemDiscount).divide(BigDecimal.valueOf(100L));
      } else if(!factor.hasFeeType(FeeFactor.FeeType.BASKET_ITEM__EXCLUDE_UN_DISCOUNTABLE_ADDITIONAL_PRICE_ITEM)) {
         basketPrice = additionalPriceItem.getPrice().multiply(basketDiscount).divide(BigDecimal.valueOf(100L));
      }

      // Example: an add-on of 20 with item discount 90 is 18; at rate 15 on a tax-inclusive price,
      // 18 / 1.15 = 15.6521739130 at 10 places, and quantity 2 without SINGLE gives 31.3043478260.
      if(basketItem.getTaxFeeRate() != null && basketItem.getSellPriceContainsTaxFee()) {
         basketPrice = basketPrice.divide(basketItem.getTaxFeeRate().divide(BigDecimal.valueOf(100L)).add(BigDecimal.ONE), 10, RoundingMode.HALF_EVEN);
      }

      if(factor.hasFeeType(FeeFactor.FeeType.SINGLE)) {
         fee = fee.add(basketPrice);
      } else {
         fee = fee.add(basketPrice.multiply(basketItem.getQuantity()));
      }

      return applyFeeScale(fee, factor);
   }

   public static BigDecimal applyFeeScale(BigDecimal amount, FeeFactor factor) {
      // Without ADAPTIVE_SCALE, the amount is returned unrounded.
      return factor.hasFeeType(FeeFactor.FeeType.ADAPTIVE_SCALE)?adjustScale(amount):amount;
   }

   // Rounds to 5 places, and to 3 places when the third decimal digit is 1 or 9.
   public static BigDecimal adjustScale(BigDecimal amount) {
      // The digit is read from a float approximation, truncated. Example: 0.1299 becomes 0.12990,
      // times 1000 truncates to 129, the digit is 9, so the result is 0.130; 1.23456789 becomes
      // 1.23457, the digit is 4, and it keeps five places. For a negative amount the remainder is
      // negative, so it never equals 1 or 9 and five places remain.
      amount = amount.setScale(5, RoundingMode.HALF_EVEN);
      int testScaleValue = (int)(amount.floatValue() * 1000.0F) % 10;
      return testScaleValue != 9 && testScaleValue != 1?amount:amount.setScale(3, RoundingMode.HALF_EVEN);
   }

   /**
    * Test that findFirstMatching and findAllMatching use to select items.
    */
   public static interface ItemMatcher {
      boolean matches(BasketItem basketItem);
   }
}
