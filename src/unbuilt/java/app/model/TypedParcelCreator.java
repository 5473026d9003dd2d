package app.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.emoji2.text.k_2;

import nav.ModelAction;
import nav.ModelRoute;
import nav.ModelTags;
import codec.CodecBytes;
import parcel.ModelHolder;
import typed.ActionResult;

import java.util.ArrayList;

public final class TypedParcelCreator implements Parcelable.Creator {

  // Constructor -------------------------------------------------------------

  public TypedParcelCreator(int type) {
    this.type = type;
  }

  // Parcelable.Creator ------------------------------------------------------

  @Override
  public Object createFromParcel(Parcel parcel) {
    switch (type) {
      case 0:
        {
          String text = parcel.readString();
          try {
            return ModelString.fromString(text);
          } catch (ModelStringException ex) {
            throw new RuntimeException(ex);
          }
        }

      case 1:
        {
          int len = k_2.Y(parcel);
          String firstText = null;
          String secondText = null;
          while (parcel.dataPosition() < len) {
            int header = parcel.readInt();
            switch ((char) header) {
              case '\u0002':
                firstText = k_2.r(parcel, header);
                break;
              case '\u0003':
                secondText = k_2.r(parcel, header);
                break;
              default:
                k_2.U(parcel, header);
            }
          }
          k_2.x(parcel, len);
          return new ModelTitled(firstText, secondText);
        }

      case 2:
        {
          String text = parcel.readString();
          try {
            return ModelDate.fromString(text);
          } catch (ModelDateException ex) {
            throw new RuntimeException(ex);
          }
        }

      case 3:
        {
          int len = k_2.Y(parcel);
          boolean flag = false;
          while (parcel.dataPosition() < len) {
            int header = parcel.readInt();
            switch ((char) header) {
              case '\u0001':
                flag = k_2.K(parcel, header);
                break;
              default:
                k_2.U(parcel, header);
            }
          }
          k_2.x(parcel, len);
          return new ModelFlag(flag);
        }

      case 4:
        {
          String text = parcel.readString();
          try {
            return ModelEnum.fromString(text);
          } catch (ModelEnumException ex) {
            throw new RuntimeException(ex);
          }
        }

      case 5:
        {
          int len = k_2.Y(parcel);
          ArrayList measures = null;
          while (parcel.dataPosition() < len) {
            int header = parcel.readInt();
            switch ((char) header) {
              case '\u0001':
                measures = k_2.t(parcel, header, ModelMeasure.CREATOR);
                break;
              default:
                k_2.U(parcel, header);
            }
          }
          k_2.x(parcel, len);
          return new ModelList(measures);
        }

      case 6:
        {
          int len = k_2.Y(parcel);
          int value = 0;
          short firstShort = 0;
          short secondShort = 0;
          while (parcel.dataPosition() < len) {
            int header = parcel.readInt();
            switch ((char) header) {
              case '\u0001':
                value = k_2.L(parcel, header);
                break;
              case '\u0002':
                k_2.b0(parcel, header, 4);
                firstShort = (short) parcel.readInt();
                break;
              case '\u0003':
                k_2.b0(parcel, header, 4);
                secondShort = (short) parcel.readInt();
                break;
              default:
                k_2.U(parcel, header);
            }
          }
          k_2.x(parcel, len);
          return new ModelMeasure(value, firstShort, secondShort);
        }

      case 7:
        {
          int len = k_2.Y(parcel);
          ModelList list = null;
          ParcelablePair pair = null;
          ExploreRunnable explore = null;
          ModelOption option = null;
          String text = null;
          while (parcel.dataPosition() < len) {
            int header = parcel.readInt();
            switch ((char) header) {
              case '\u0001':
                list = (ModelList) k_2.q(parcel, header, ModelList.CREATOR);
                break;
              case '\u0002':
                pair = (ParcelablePair) k_2.q(parcel, header, ParcelablePair.CREATOR);
                break;
              case '\u0003':
                explore = (ExploreRunnable) k_2.q(parcel, header, ExploreRunnable.CREATOR);
                break;
              case '\u0004':
                option = (ModelOption) k_2.q(parcel, header, ModelOption.CREATOR);
                break;
              case '\u0005':
                text = k_2.r(parcel, header);
                break;
              default:
                k_2.U(parcel, header);
            }
          }
          k_2.x(parcel, len);
          return new ModelBundle(list, pair, explore, option, text);
        }

      case 8:
        {
          int len = k_2.Y(parcel);
          HistoryState history = null;
          ModelGroup group = null;
          ModelFlag flag = null;
          ModelTag tag = null;
          ModelMark mark = null;
          ModelNote note = null;
          ModelEmpty empty = null;
          ModelSpan span = null;
          ModelFlagged flagged = null;
          ModelLink link = null;
          ModelSeal seal = null;
          ModelPair modelPair = null;
          while (parcel.dataPosition() < len) {
            int header = parcel.readInt();
            switch ((char) header) {
              case '\u0002':
                history = (HistoryState) k_2.q(parcel, header, HistoryState.CREATOR);
                break;
              case '\u0003':
                group = (ModelGroup) k_2.q(parcel, header, ModelGroup.CREATOR);
                break;
              case '\u0004':
                flag = (ModelFlag) k_2.q(parcel, header, ModelFlag.CREATOR);
                break;
              case '\u0005':
                tag = (ModelTag) k_2.q(parcel, header, ModelTag.CREATOR);
                break;
              case '\u0006':
                mark = (ModelMark) k_2.q(parcel, header, ModelMark.CREATOR);
                break;
              case '\u0007':
                note = (ModelNote) k_2.q(parcel, header, ModelNote.CREATOR);
                break;
              case '\b':
                empty = (ModelEmpty) k_2.q(parcel, header, ModelEmpty.CREATOR);
                break;
              case '\t':
                span = (ModelSpan) k_2.q(parcel, header, ModelSpan.CREATOR);
                break;
              case '\n':
                flagged = (ModelFlagged) k_2.q(parcel, header, ModelFlagged.CREATOR);
                break;
              case '\u000b':
                link = (ModelLink) k_2.q(parcel, header, ModelLink.CREATOR);
                break;
              case '\f':
                seal = (ModelSeal) k_2.q(parcel, header, ModelSeal.CREATOR);
                break;
              case '\r':
                modelPair = (ModelPair) k_2.q(parcel, header, ModelPair.CREATOR);
                break;
              default:
                k_2.U(parcel, header);
            }
          }
          k_2.x(parcel, len);
          return new ModelRecord(
              history, group, flag, tag, mark, note, empty, span, flagged, link, seal, modelPair);
        }

      case 9:
        {
          int len = k_2.Y(parcel);
          boolean flag = false;
          while (parcel.dataPosition() < len) {
            int header = parcel.readInt();
            switch ((char) header) {
              case '\u0001':
                flag = k_2.K(parcel, header);
                break;
              default:
                k_2.U(parcel, header);
            }
          }
          k_2.x(parcel, len);
          return new ExploreRunnable(flag);
        }

      case 10:
        {
          int len = k_2.Y(parcel);
          byte[] firstBytes = null;
          byte[] secondBytes = null;
          while (parcel.dataPosition() < len) {
            int header = parcel.readInt();
            switch ((char) header) {
              case '\u0001':
                firstBytes = k_2.o(parcel, header);
                break;
              case '\u0002':
                secondBytes = k_2.o(parcel, header);
                break;
              default:
                k_2.U(parcel, header);
            }
          }
          k_2.x(parcel, len);
          return new ParcelablePair(
              firstBytes == null ? null : CodecBytes.copyFrom(firstBytes.length, firstBytes),
              secondBytes == null ? null : CodecBytes.copyFrom(secondBytes.length, secondBytes));
        }

      case 11:
        {
          int len = k_2.Y(parcel);
          boolean flag = false;
          byte[] bytes = null;
          while (parcel.dataPosition() < len) {
            int header = parcel.readInt();
            switch ((char) header) {
              case '\u0001':
                flag = k_2.K(parcel, header);
                break;
              case '\u0002':
                bytes = k_2.o(parcel, header);
                break;
              default:
                k_2.U(parcel, header);
            }
          }
          k_2.x(parcel, len);
          return new ModelOption(flag, bytes == null ? null : CodecBytes.copyFrom(bytes.length, bytes));
        }

      case 12:
        {
          int len = k_2.Y(parcel);
          byte[] first = null;
          byte[] second = null;
          byte[] third = null;
          byte[] fourth = null;
          byte[] fifth = null;
          while (parcel.dataPosition() < len) {
            int header = parcel.readInt();
            switch ((char) header) {
              case '\u0002':
                first = k_2.o(parcel, header);
                break;
              case '\u0003':
                second = k_2.o(parcel, header);
                break;
              case '\u0004':
                third = k_2.o(parcel, header);
                break;
              case '\u0005':
                fourth = k_2.o(parcel, header);
                break;
              case '\u0006':
                fifth = k_2.o(parcel, header);
                break;
              default:
                k_2.U(parcel, header);
            }
          }
          k_2.x(parcel, len);
          return new ModelBlob(first, second, third, fourth, fifth);
        }

      case 13:
        {
          int len = k_2.Y(parcel);
          byte[] first = null;
          byte[] second = null;
          byte[] third = null;
          String[] strings = null;
          while (parcel.dataPosition() < len) {
            int header = parcel.readInt();
            switch ((char) header) {
              case '\u0002':
                first = k_2.o(parcel, header);
                break;
              case '\u0003':
                second = k_2.o(parcel, header);
                break;
              case '\u0004':
                third = k_2.o(parcel, header);
                break;
              case '\u0005':
                {
                  int size = k_2.O(parcel, header);
                  int dataPosition = parcel.dataPosition();
                  if (size == 0) {
                    strings = null;
                  } else {
                    strings = parcel.createStringArray();
                    parcel.setDataPosition(dataPosition + size);
                  }
                  break;
                }
              default:
                k_2.U(parcel, header);
            }
          }
          k_2.x(parcel, len);
          return new ModelPayload(first, second, third, strings);
        }

      case 14:
        {
          int len = k_2.Y(parcel);
          int firstInt = 0;
          String text = null;
          int secondInt = 0;
          while (parcel.dataPosition() < len) {
            int header = parcel.readInt();
            switch ((char) header) {
              case '\u0002':
                firstInt = k_2.L(parcel, header);
                break;
              case '\u0003':
                text = k_2.r(parcel, header);
                break;
              case '\u0004':
                secondInt = k_2.L(parcel, header);
                break;
              default:
                k_2.U(parcel, header);
            }
          }
          k_2.x(parcel, len);
          return new LogoutCallback(firstInt, text, secondInt);
        }

      case 15:
        {
          int len = k_2.Y(parcel);
          String first = null;
          Boolean flag = null;
          String second = null;
          String third = null;
          while (parcel.dataPosition() < len) {
            int header = parcel.readInt();
            switch ((char) header) {
              case '\u0002':
                first = k_2.r(parcel, header);
                break;
              case '\u0003':
                {
                  int size = k_2.O(parcel, header);
                  if (size == 0) {
                    flag = null;
                  } else {
                    k_2.a0(parcel, size, 4);
                    flag = parcel.readInt() != 0;
                  }
                  break;
                }
              case '\u0004':
                second = k_2.r(parcel, header);
                break;
              case '\u0005':
                third = k_2.r(parcel, header);
                break;
              default:
                k_2.U(parcel, header);
            }
          }
          k_2.x(parcel, len);
          return new Subscription(first, flag, second, third);
        }

      case 16:
        {
          int code = parcel.readInt();
          try {
            return ModelCode.fromCode(code);
          } catch (ModelCodeException ex) {
            throw new RuntimeException(ex);
          }
        }

      case 17:
        {
          int len = k_2.Y(parcel);
          long stamp = 0;
          byte[] first = null;
          byte[] second = null;
          byte[] third = null;
          while (parcel.dataPosition() < len) {
            int header = parcel.readInt();
            switch ((char) header) {
              case '\u0001':
                stamp = k_2.N(parcel, header);
                break;
              case '\u0002':
                first = k_2.o(parcel, header);
                break;
              case '\u0003':
                second = k_2.o(parcel, header);
                break;
              case '\u0004':
                third = k_2.o(parcel, header);
                break;
              default:
                k_2.U(parcel, header);
            }
          }
          k_2.x(parcel, len);
          return new ModelStamp(stamp, first, second, third);
        }

      case 18:
        {
          int len = k_2.Y(parcel);
          ArrayList stamps = null;
          while (parcel.dataPosition() < len) {
            int header = parcel.readInt();
            switch ((char) header) {
              case '\u0001':
                stamps = k_2.t(parcel, header, ModelStamp.CREATOR);
                break;
              default:
                k_2.U(parcel, header);
            }
          }
          k_2.x(parcel, len);
          return new ModelGroup(stamps);
        }

      case 19:
        {
          int len = k_2.Y(parcel);
          while (parcel.dataPosition() < len) {
            int header = parcel.readInt();
            switch ((char) header) {
              case '\u0001':
                k_2.K(parcel, header);
                break;
              default:
                k_2.U(parcel, header);
            }
          }
          k_2.x(parcel, len);
          return new ModelEmpty();
        }

      case 20:
        {
          int code = parcel.readInt();
          try {
            return ModelKind.fromCode(code);
          } catch (ModelKindException ex) {
            throw new IllegalArgumentException(ex);
          }
        }

      case 21:
        {
          int len = k_2.Y(parcel);
          String text = null;
          while (parcel.dataPosition() < len) {
            int header = parcel.readInt();
            switch ((char) header) {
              case '\u0002':
                text = k_2.r(parcel, header);
                break;
              default:
                k_2.U(parcel, header);
            }
          }
          k_2.x(parcel, len);
          return new HistoryState(text);
        }

      case 22:
        {
          int len = k_2.Y(parcel);
          int first = 0;
          int second = 0;
          Intent intent = null;
          while (parcel.dataPosition() < len) {
            int header = parcel.readInt();
            switch ((char) header) {
              case '\u0001':
                first = k_2.L(parcel, header);
                break;
              case '\u0002':
                second = k_2.L(parcel, header);
                break;
              case '\u0003':
                intent = (Intent) k_2.q(parcel, header, Intent.CREATOR);
                break;
              default:
                k_2.U(parcel, header);
            }
          }
          k_2.x(parcel, len);
          return new ModelRoute(first, second, intent);
        }

      case 23:
        {
          int len = k_2.Y(parcel);
          ArrayList<String> strings = null;
          String text = null;
          while (parcel.dataPosition() < len) {
            int header = parcel.readInt();
            switch ((char) header) {
              case '\u0001':
                {
                  int size = k_2.O(parcel, header);
                  int dataPosition = parcel.dataPosition();
                  if (size == 0) {
                    strings = null;
                  } else {
                    strings = parcel.createStringArrayList();
                    parcel.setDataPosition(dataPosition + size);
                  }
                  break;
                }
              case '\u0002':
                text = k_2.r(parcel, header);
                break;
              default:
                k_2.U(parcel, header);
            }
          }
          k_2.x(parcel, len);
          return new ModelTags(strings, text);
        }

      default:
        {
          int len = k_2.Y(parcel);
          ActionResult result = null;
          int code = 0;
          ModelHolder holder = null;
          while (parcel.dataPosition() < len) {
            int header = parcel.readInt();
            switch ((char) header) {
              case '\u0001':
                code = k_2.L(parcel, header);
                break;
              case '\u0002':
                result = (ActionResult) k_2.q(parcel, header, ActionResult.CREATOR);
                break;
              case '\u0003':
                holder = (ModelHolder) k_2.q(parcel, header, ModelHolder.CREATOR);
                break;
              default:
                k_2.U(parcel, header);
            }
          }
          k_2.x(parcel, len);
          return new ModelAction(code, result, holder);
        }
    }
  }

  @Override
  public Object[] newArray(int size) {
    switch (type) {
      case 0:
        return new ModelString[size];
      case 1:
        return new ModelTitled[size];
      case 2:
        return new ModelDate[size];
      case 3:
        return new ModelFlag[size];
      case 4:
        return new ModelEnum[size];
      case 5:
        return new ModelList[size];
      case 6:
        return new ModelMeasure[size];
      case 7:
        return new ModelBundle[size];
      case 8:
        return new ModelRecord[size];
      case 9:
        return new ExploreRunnable[size];
      case 10:
        return new ParcelablePair[size];
      case 11:
        return new ModelOption[size];
      case 12:
        return new ModelBlob[size];
      case 13:
        return new ModelPayload[size];
      case 14:
        return new LogoutCallback[size];
      case 15:
        return new Subscription[size];
      case 16:
        return new ModelCode[size];
      case 17:
        return new ModelStamp[size];
      case 18:
        return new ModelGroup[size];
      case 19:
        return new ModelEmpty[size];
      case 20:
        return new ModelKind[size];
      case 21:
        return new HistoryState[size];
      case 22:
        return new ModelRoute[size];
      case 23:
        return new ModelTags[size];
      default:
        return new ModelAction[size];
    }
  }

  // Fields ------------------------------------------------------------------

  public final int type;
}
