package app.pairing4;

import android.app.Activity;
import android.content.Context;

import androidx.activity.ComponentActivity;

import com.google.android.vending.licensing.util.Base64;
import com.google.android.vending.licensing.util.Base64DecoderException;
import com.ixveren.myav.MyAV;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.ECPointUtil;
import org.spongycastle.jce.spec.ECNamedCurveSpec;

import app.control.PacketSender;
import app.control.TcpWriter;
import app.device.ReaderStarter;
import app.pairing3.KeyExchange;
import app.state.NetworkState;
import app.util.RegexExtractor;

import static app.util.HexCodec.hexToBytes;

public class RemotePlaySession {

    /**
     * One slot per controller index, 0 to 39. connectSession sets a slot to 0L once the UDP
     * handshake has finished. The keep-alive loop runs only while the slot is non-null, so another
     * thread can end a live session by setting it to null. Teardown always sets it back to null.
     */
    public static Long sessionIds[] = new Long[40];
    /**
     * Per-controller 256-byte buffer. After the ECDH step it is rebuilt as the AES-ECB encryption,
     * under the derived session key, of the 256-byte block sequence that buildKeyStream makes from
     * macKeys.
     */
    public static byte[][] cipherKeys = new byte[40][256];
    /**
     * Per-controller MAC material. It is allocated at 32 bytes, but the handshake replaces it with
     * a 16-byte array holding the second half of the HMAC-SHA256 output keyed with the ECDH
     * secret. gcmStamp then uses it as the GCM IV.
     */
    public static byte[][] macKeys = new byte[40][16*2];
    /**
     * Per-controller 16-byte value, equal to the first half XOR the second half of SHA-256 over
     * the derived key material. Despite the field name, gcmStamp uses it as the AES key.
     */
    public static byte[][] sessionIvs = new byte[40][16*2];
    /**
     * Set before a handshake starts and cleared in the finally block of connectSession. A second
     * call for the same controller sees true and skips the whole handshake, rather than opening a
     * second set of sockets.
     */
    public static boolean connecting[] = new boolean[40];


    /**
     * Byte table for the non-PS4 path. The iv2 derivation reads 16 bytes from it at an offset
     * chosen by the first nonce byte. When the product is "PS4" it is replaced by tableB for the
     * rest of this instance's life.
     */
    byte[] tableA = hexToBytes("7fae83204739b65b239b5ca537c4df5926810a53a1aea3a3f9beaa9fcae09e458d437f533ec01790d2032d92a81b3e179a9dc945399e6c5fb6b242576a1aa03589dd6ac6a92d06a2d370d5a79132425a440f358618c0759f8e07b68046c1bce34fc0dca1affb1b2b4db6148fafeb49dd2ab3fdb232863ce71a96149db1d99072b3b33d6f3dcc26bc51da916ec6a9f99f86071370dce221d74cb3c39802949a636d34732da12383a858343f301b9b01fbfae402a3524dfac816b8fac567e18928e1e5f4d7a29fccd4399141e9a27a44b4b64be9d72c0b13c5d9a4500c1594c86588ace4147723049e30ec3f27e7c2b17615bb45446f1bcd2bae0777631ade10ade6de8c54e598decc3b8be152b278a4a6a8430adb6ad697e41a518a819c7db935677afabf59ce6c30d80095497375c6fcb7f4931618c91b6e71843085e3001943cb04615883918bf80a3d4c47713c34f0a1ee5deac0b968eea261b9b469120990744bc4bcaf326b9c6972153bb25d2c59952b72c3ae454cdafa0c669cf823f3749df90e5c1822020f960ce99bb905f5f938b7cd3603b089483e34b5e68ff0a720ad420f55bc168c81abb76d8b8888de14597bf4288a5826bced03277a5935dd0fff23bb189356ff48d8d371a1c3613083d406cf41de817a1016cee79fdc9724c3620442bbb7ad134e2b0cf13653b5a414ecdf8aa19ed362d1e8c1a39a8776060a84767b88dceb4a68a40f8362fdf501508bbc6cd0e9602ce5ef88cec6834f7a32a3c00e058326493b88e5b926c58fbbe354056b8d42560401d80be7830a66b294f18c92b2c3a4771cb15d2443702e1d43a5032794f6aa06baa058f0c5c8e9800998c9c195d21333c8fb035a37a4dc44d77e4b41cbb0acda7880806cb2dfe65c4c1e82d6765621efd06c0ee16abb07fcbda234865fb098b9a4c985d4b0b145fc3c5217285ce510c77703ba5189736a2868b401b2f36d8f41f288191a2a86e2d6b540bcf7d86be9e24f03ae147e5cfda1f6daa76cebe401a0649eb6ad31f6ba1d8885fd626c4b10c33d9710fa2f832355b07de620e9ae8910e4fcfd82e42b5a4eea17caf805ba039f06023db49c3527ab47b16778794c6eb197b3b77f54a70255354d0f62649be67bbb655d5321007ce39bf868aebc0d5fdced4dfed02e6c930cef3d98747b30db6ca1732008f879f904e4a3aaf88450479f0534b61805c593b4b60754bfff6b1f4bd65f90695e12d98448f3b8e29597c0af4d68881da2a1960a32e7566bc33cee8931d5f1235cec453c558fa63908a8f20128d4977f916349e2c7f87ecb011adde057f87f713b17d4d95720ed494d8f57c5aa65709ff12c740d57071626748e7a5e4f44ab77e979e298e5ca64457cbf8c7c0dba71ecbf924696755e61e27c494fcfa19ac43b990b8ad212331720a07617233f76acb4cc075a62220b2127f6803d30dc8c2ef7f396c0bf0310d6bea3e419212849e4a7e64e69798f0955775d905ffa8335c8abe3d8187c148a736837c2f2b689c04bbf5cb39e50849a95bf1495619fb940a99cb2f13d1b34c926bfb30d2f856c48c06656c31a30ea589615c9f8197ba007b301c8fce0b6f4017e587e08094833869aeab44851e85e69206a38771b8aa543e467149618c47e4bbd90d60343cedc852368900972c98d4d89e2486d032f42e01a5b9615163a56a9a9b1acf396586d61139279f1580b565b2fe543358278ce3c716c91c7c9d2bf30b6688750069854512b2e5715011f85065ff0be2209142abf34119e31a87c9e17033d0ce8210b8b6103332ec206c0c60ca4f1791802decf3d6cf75d3c8181381a639047aa7325d9183b88cdde06d6becf2e206a32bbf012fd3ea1bf58638d0caf1f81c2b703c2f754815b046e3e495abafa39eccfe812883083a62ad208d5ae3c63b4d2d90900472aa3aea64e9eab654032a449c7cc280ce660f823d48bded9bf1018f4399f7e649ed48c04e6ecc609c82ca4d4e24b841bc40490dff44c68e832f6cca05148926c019eb2240b76767d2ab46826e3ae0de533f81986194f5a14fb2f1383ce0a24cb427aa6266d52d69bab153608bf7541167546b259e0d258f1c025f1114a6c393ccedaec94dccb0aef5a5f6813c7750fdd7d80216b32dc838aa4ab1cc703293eeef38bc85a9a3061c81d51a88bd7a1f06fe3ec88113b9dbf64daed3e6dc6ea36e1bc54412e4b38a529abca48539e31055d5078e50d2d877c83f1e718b287f77f7f29d9e01fc8a3c33c297e025d3e0ca3a2906be919570a256a19ef5c38ab44ed04aa588eb7f641525242c8e33f3a07caa5db228329e199a1891627b24e1966d8dd9870ab83114ee82d3d9c588fd0ebf79aba1c16d0cda8ffdb3fbc19ae901bce021d75d3d16fd1c2f0ebabb1e247c14b73467bbc3beffbe063cfaacf4c0691d400bd87200d4e2d097c13b4bb6f216a30a84d9146c04bfb6e74f64dbb325bf1274ba36a1df81e9ac06c16044bcab6d4ae79a96c3c2eb2b4ef73d2e9f4712f34e37c1bf1520da85fac7c48f0b337054dbe6927da04c233a345b13d3fe112942ed6f1faaf1b91e33f594025d0badaa04614591d29d3dcfbbe25b51d9dd593038fb17245f76b89bb04bf2c177a2a6ca185ac88908aee7e253929e86a8f682497b04d8e9c9bb5d40b6cd414b5a147301dd884f6b5bab6f290ced69c7171e0f3cc8ba618886d1e2f3c6b6989e133c5fb4c53555510b7cf3584f607d2aec2c4f59cd8eb7df7dcb4bbf0bedd3d3fcbd2a1529ec95c0503f99cf6dfb3d4e254346266f8a6ed6def9fa64961872f544899ddd5a3e2c7bb69173adc6fbdb684f3a28c3f16125062a0c847d3a69a67e6c5f900ca329f2087d7ea1518bbe0244f5b02b42ec91c66455401e3e0d0c25c8c691ca7f715257d76b4ba8da05f1e468ee140d2b71f2f78ecb581c4a7b1074d7fa115857bdbaa8480c65a32cba30f5fb971aefa032ab5f8619680cbdf69c6b0054d1a726bb0ed3e526f60f5644e18bb450ce7c21abcccff6d3f1557941ca2253db546e6c12639e13da44474f30e923cd6a193e0d67b5dd360606aa4a020026e8954f7008ac13c77fe60b6a0121ed1fd9f3dc6161f090197103aa159a4f8dee315fe95830f9cc2cbe6913d4936c9fc02401f3a91f96e08a7b38b9d6c7e71abe661a2b1ef31a8a9021aa289f8ecee97f6a3c0a77fcab9755218f38d02b8597a20f6f314336870fc02e1744f6ec99c5dc7c0b3e45b685d56418d88409655fe7190506134c160a9f09207707271fc53359c2535c901dea06e1e3e059557a3b5bec0c59e4cd00950fad31b6b90ce854812be9d95f3c75dcb12082c49e1d5936752a3ac8fdc8f64aa0c5852304eeff8fe2bbed36c7b30d6ff4294dcbf4e6b0def5cd9844310228524e99a4bafb69cce7b590f3c5116c82b18d9ce9f8286efc8aa56fabd0fd08f6676ed66488ba467d1cad262137cdedffefcf91a164afcb2c1dd92449ee54462eeebbea49a953db3693fda9a24dc9056e0463e90f5ea9857899bf1d267d74643f57d7d2ce16ad27977efd1a10f8c1ad7195586f2c7a89b32f95e4523522db6dc65bf98a441ffbb8979ec16a2f8056964df956b7dfcce3da1d8bf83e289c91a36b9ffc36f041afc5c6c3f787cf3e20b7255138b971258f44a5236c642caf5f0319df3605626ff81f8d382761db89ec853ab5422f8ef378ec37be9bf252e562a18a9ec3928a59c8ec5aa7da6978f44cf62b3a16f26cf5c3d5c47408f5d70680169265d45a060b149a9e36ce72a64029e43370f57d3a5eb11e66955d1856c78c98b44bc858093ba6ce3d23995c649d1a94650d6b27c125ca77f2cb3aa014a0658efe3ad8cdcc645e61833cb19ba8f767241d5e3a98f9350dc7acd4e94c2aab4c0f4adec46ff657354b5fcbbd26114aeabf75295cd1c3f25c9c9e3197962ac02858ac93af1c5d2bddc8fd7cefea25814c5a2d9ef2d9d97f7ec55f72e4c0f2f3bdec0417f7d2ab956abe6f41152b6e6c9e6c6ef026e4ad16d3ca60cb8d67e313aa0cecc0c31abc8e837fd0e5bc362f8dbcbf500a040b348eb82aed2d34aea126f3985bb98b7393ff30b0e6dca84f8f135dce7bd1cdd214bdfdeb5cc16870fe8b8348645fcf461934a7f2c3febd1cec8610b72493ad33f06054ce0234d8a20ae87da4c6cb8b979da1c735eb6f2036168ffd5bf9a04b473c8dab582340c95fbda70cbb2dea808dfe424ff775c2f180c821fe629098ffe6796b2479c433a58e85fc973a4653ce37fdcde0ddf1c4d0e3ec3d21cc10e4a44f774ce00694399bdb7a136ff0ac86bddd8622ff537958d91d8a05bc9a7fe6cc0457c000d4abf3e0050e6ce6926a61da4b04b4e025b010a1ccb116e74fecce162d7f156f93b69468c1c523725333503ea517a29859a584f389fc65754ba8e9259cc4f88d54a33829f2c7d2b99ce223b2dc96f4d38874520c56741f2ced93b7741ad35930a531ab215c991b9c7685c1b29d299b538a2605dc22c36eff7edfae233dbb43523d418904ee3b4eccd42bf35282488183dfc97a61296685bd45bf0e9dac7bde1ca3f86ff8e16aa285a9dbd6ad3a77bf8323987a221031113e6e7866892930a71a55b9501ae09b568ee0dd72f247a44f400582307d3257c1a484a20061d1fc4f85ba188b3532b6589d4260bc1c40fc52fabf6c8c698738191877c9f506650c3ccff7a9c251473944b8a519823529620a8e90f3836c451eceae4eae98e44471375eab1900a66d117d5d72f9e5686d1989c24a28284adee50d8c152f1a7a296fe346ff2f737537fa54f4a5ee5652cb1c5227bbeb09961c8f354209c6e451adf685c8032add3a4ac28eb02c831c0745b9be020721293c2932b77cb2c08aa48070577276d431b75c5da1d6b416b565cf30e8b17a2e81563bd07facfea1be76dc1f38a0b214e6647a4d4ed3bfa7c65ac4d38da4f2ac952b16e1faebade8c1d7349dc7b04dfdadc24d6e10a1a308500eae1c8a99884dda68be6bf962b9f27ce714d4bdc21cb2f17a8a598a37ab12479921dbd8d228db81a5e0c3f00e7e69b43cce19f1cde1759fdf4fc");
    byte[] tableB = new byte[]{ /* PS4 key table */ };
    /**
     * Byte table for the non-PS4 path. The key2 derivation reads 16 bytes from it at an offset
     * chosen by nonce byte 7. When the product is "PS4" it is swapped for tableD.
     */
    byte[] tableC = hexToBytes("e134171df517dae11be60c7335d46b4228cd47064e9687d59d09e724a01bad326d0675df776989eb0324d63123c0f60d600cb6ad4bba9eb266fd8db5ddc9f767c3933f1ec1875c34ae2444c034f3d91e3b620ba000a21e139ba6e88b91b142b12ba7cec6856ee922fc6d77b29b715d1af4b69372ae46405d263098f8c7beb72c6e1b13327ab281a696c4e81582c4eac32870af3ff67f13a6732729df1738d4b072ed91b5b1e6d73a34a967456702c2c63c22f022ecff7dda2ce467476b3163f4b35ddb4733a61c21a3480f7fc9841a570dd572d6203436410e4311e543910569cf797090c57af3b13d590859e141ae652e5ccb048d4cac5021930636b6e0b1dc4c98488f95126440876bddf7790ac11d67f9f5f8ce75940a6617ec17eefaf6888beb2e06f1771d22d34c4f8da86a53c7d472b4ec979d3148ed62d24094234c1037203bb69f1c99cfce9ddae7c93288e91d37b5a78b198a50502da9894e6e7dbfd27ee1a26b3ef1330e748896d8a3002d9baf71ac68632fa9466c735db0d692a303c493b6487f3c151bb1e040568f63a694c98bde662a5f324a8da650dfdfaa20e1eb7105d7cae1a879bc839474855889c85997aaf0fa5a37a74a13e6360fe6452989b61132db0d7558e29a1a1b08662a3d66e12482e60bc5e6d79c18a34d2f4e46d62176afada9d837d13dfe3224dcc4be692e978f09b1559b3de2461c99274d06ff727aefe99ac4e993c4f0b664a9eaf209d6a3206cd11bd77f7400f560f8f49993a5c22bb1e98339334d160bb8a66d309b97be9f0c1e4eff3ae20615ba579d60764d50886d8b9df9703d6687111e9a24aaa5e8f8386c3e6ddae5fcde9e2ae4e6ee07ce485ed8272310c9729d7cd95da8ba8a1e22ef46226f792e6f73bfcdcf4f13dc5d510bd5a976c5e3c090e93228fc9ff1881fa6b34504a71cbd66e7bbc14942db524bbbd9638f6d9d3bd7e349bc7cd9db50676f076d082aea02ebbe22d1171bfa391c6cda5637d38ef4e322aa6cc175714c2136fbe002546a4831407b647c7631e50fc1d8b429d99c0c80cea37c2f0f4c11b53d8593bd60d45c3f4154e650b1b1ed851930816a95fe4a9328123ddc76ac59e6e356811d29f96548c370502f2c4c6901dc753d14ff5faf6ac7c1a33b12a56dd795dd3d7067cb2f225dac9df21c6a274559295a4f6c34434394d1e61ddeda7c4fdff6a142de88c7ccbb99b049a59d6aae3fb0592cfab86626f5dbb7e8c5b345fad2d3ec1bcf83c596669227d488bf3a7e0022b28a80fef9751ad1ccaf979f6cd67f1f6ee15f772b96d62173f96a8e9965190f91e751572c597bdcb28406126df9614ca74f2c8a58fbc36c909bc3197234449b2f53c36f4ef7ff7f2204d45cd7180729c83e2bbea9ba173bcba8b0639009224dbf54314f418baa8b8e19076062dc4b996495eaf6ccfc97e57fd4d9b99b5a28058f307d5f11556264989c2a6b6e64ac3f1fbc45980eed5192198411b88fe7b77a9bc0415085c9c20ee984b5cc72a6ecd4dd6f2fd0b6a603aad3991cb75f7ada9fe7ffa58e774c1485d0783c0faf1c5c09796cb464a186d0b2faebfcdaf3423a43b0d224fe04d1314777de0fb4552883145ed54d99cef1b9486ef817d50aa0a37ace9a1a2983fc425873482c18dd46b60f5ebea33e2ea0d6efe8f888d8044453093307fc7005c74e56ea27be156c0aa7045a35361c9eeb88eedd634c34a97093c8ea83796f0e25c50b3255bc0a759082a2182f12263192eb47386062e9ceb04288e6843c13374d2b7401ef07b69e992a844b6f419a8b0e01bb51f9737b7a5150688a41beb691f65de966effdf38ee224cbca5bc575873f156ed3c06fe261ab977d2267ef3b84b3e76c99772feda8d1f66038851aef917d40a93a6e45e09983807402e304e67a64c9088aa49e6401cea1b83bf6220d8c7bf8fcd8f092dc95dda805de592fc2178dfa6f7b2d074d533e806c5d62e4e19f938a2e59dead44ec471268fd6f8714d50ce193ecc0a1934d2dff270018e2b340df1d5605b6423c76ded20da6af8b71937d923f55f0993426a2a5c815e9916fd7c1c7e6c5a1ba088e78ac3bd2d3c44699977d7127c92f157c65c22b40c86c058b6f1efc1f78d8489a2fb438b7fc92db974d034cf9ba693f41bb39ba3e74ac8e578d456b9d8aa116b0ea7d12e5080dc2ba4f52dbb8b64c07b2dcbcc77701b0dafd152b5ece5d2c6b55bb5b44d1f8369b81193a4718932340aa147fe3b5d61e702685b351271c45cab747a998f3b3a93733bf108295cea9a4579cecdefb2b2bd8c76de44c297e6efb26e64217dfd01fc2b771d8446bf6007851a0572875000e4fac3de63875a01acf4220a0228380b3f65f1585b58dd7aef2b8b1c1b7d6e89f6a68317dbef375aa24c341a7fcafd3d171b060cc35be09497ff6970bf16be52dec83538a20b996bb611e4732022ae51ca89fecbe2b46a6149b84ed9290ee08654b06992384ba97c18c42de2e95e49de06f8d1589a98b742af94bc776d4f553ae95444f6186129ff2e237410986523faca4984e426c81c08282c24cca8077d1083b9063978c80ab48ba1b59773778b095d25babd8f6f1cf401a6e406195392a175851daeb4c08f194ed4448bbaadd7876303186fd91d7f8d9d41a5a923f161148f8397963a200941370e8c17e93f73958ee3bfa81e6c364316bfdf8017514acb5182fefd5424da1a546925b373d3f99d223d87510817691db3df319bffcfcb16c3b6a67f0b90a6ec2c6128854786668b6e781396f1845344c99aa4d23f85fcbe7ecbebef33793967d4f5795f5ea6acad14e8af04634c57978ce79479eb792512d8f5dab9a5e4a2d392c1124220fac65bfd6daef8200fb405355f7e5a56a84c6361a72a62ae0b2a3fe1f329cff8a3cccd1f08c99bed182b6748882996edbd0e2023bee442370141a376b09b20d794bf6a3639cb32929c6c9280acef096f9bb3b7aad7e1217b6c65f1623a7bfaa48606083ddf32adc9211622c8dd8b6776e1a2aa534daad756488733f51feca9fe9654a1eb68105b861011e36416ed670e3c9a4e71e6c55c6e8bffecf1e2399caf0a7573e8ff56f0ee9bcef2813e8f72f5ec2beac7937adbbe201f4637fef9abc9ba75a70fa02c6a44abbabed416c5a38bfdbb16dd7e23afe233f6cb018cec8ed825d4d1843895706fdc2940f95da43a7bcc76139718f9d4c1ce5802d37d4d14e9aa66944dfa33d7b8c56710df07cbcccde2c003ce64475be742397dbde19b8433b20403aa0de9c5e0d74889fd6373d0fceacedb084f6e5239004792742019e400272e1ee8095696f440c5c82232b437f55ecf8fb23ed49921dcfefcf0204d8697f3ff88bee6f304d4b4edb8afcd3b5008052999cab469434ca0e30ae0efbfa18638a2686b98705dc6264623a539623c66bf6b07cca0c30908595b87a1ba53eb60880d564b6658d6af35a704a11798ae0ac294e841bdfcbf8c4123b6aad42071a765eda5a23441d2dc9ec0780db6bf9b37d60b5a9e4ac571a628b2e07405d72a65543f9f4a5f7eb2df8f6e1976d8c3cef9df8fcdfe2bdf4966931be69e37312ab628d8cbdf125d89c13689f31b523b6161fea5d6e64db02d43f269a0844a805390cc216e01571bfb46e8061f29b4fb412334d6a86e2f0d94d457a444c3c6fa53147cd670f43a42ed6e6ddc2f0a87e0f1f59813adebaa132e698099cc42ac41cf51031fbcf96550fec5d634fcb742735f33a6b993047bbf96008777defd28cbda939dac16adb0b7194bae6c209d66700e27c1b8f890991c1ee51af098a95edd9862af2c6fd722f3d189f7f4a6a989e6e48e069329780e97a2b5a5cdbcb58f38b7f2c059fa6bf98c859200e6cab9976c8a2e97831e8c11fda9d6ad396bdbfda522a3e482fd01fac85f99ca717a92575b0541c15c7172979b9906a4d3a08265030a741569f0bb26afa1ba9fcab504885710d68559196a28751daf84cfb636a5fa9cbf012a507b8e095b7812a471e342cb5d02784ee33d1c473adc305aa1887b4960c5fe2d03000c72280e3d4f2d5557259613fea4a5df7b244169635733377eeeb65ef41c2e0cc040990a0e3ec658de1caa775b49298dd88cd480cf9b045bd9f988d5a504765686fc308784cbcbc8f16486908f503c5259c903f54807c9d90267756ca1c89fec8d13c1bc42064c861091e3621cd94b303d9bc3037c6ff98e27bc402cf48785cddf81b7b1e21af2a1be32c1a35338fffac413d4181401375fc449e57e57d4c3a61a417cf281a90c256a96203d1bd7754706a96cebde0862f2c1b2c3294d3819b45b9901ff7cab4e6cc2912568c2dd16863f16f3916e92455cd3dd731a246ee9ca2738c755cc54812d7187eea052311551c07dda3ca4b844cf4f4c4d3b1c233b09c8586b880d6e376ba3884caa81e3048f38b37f1167857cbf44d2c8fb82cae4e314deeb95031e457d4af3ff08ddbe64b11687281b8e3361996af4f3d8a3d805b68dbb73f9743ca7d3c268103e1a9187991bd0f012a0ebf928351690807823b028c8c37d9fb43fe5c64e55a23e3ec08a1826a0b9f7b7806ada0a7496b6762930e17a335220f1b7530ffb1fcef2e0508283d448a4a03e3dede871af9d914824de4e196d2242271b38d61aebc25c956a7c7aaa6dbfb5374a5e82428ac5d501d1d52a525da6bee4bba7d5762e0aad1a6e893699e6948a9f2c143fd801a775aca31b1c68c2fb0b704388376fc5f6b62b2a479c6618248fc1b546913d59b68125b4acfa2b9509fc0cce618c804afc05b1da5a74cbe79c751cebbfd2f653e3469ed8dc60962331258f24f968eb293f8bff8eb834c3bc1264c451f6e04e3cf133b34b436484ad23d8ad657987417ba143a589968ad2b816f5763521936fe1dcb73a135b2f1f1269e2bf31bcd10d79229651e028d084e68d370f787e55304a443c530744c5ee1f6a8d85595c842d8fc3d2e8d8f0a2076d37afb07bad807ef293a3d8190af0c139672b63c0e57963e5191dbb02ddf31392129bb170a236be4dc6927c42098fd34ca7a662058d2367f2ba7d1de6f36b4f23b205d02");
    byte[] tableD = new byte[]{ /* PS4 key table */ };

    /**
     * HMAC key that aesCfbEncrypt and aesCfbEncryptBase64 always use to derive their per-message
     * IV. The PS4 branch of connectSession overwrites it with hmacKeyB, so after such a call both
     * fields refer to the same array.
     */
    byte[] hmacKeyA = hexToBytes("462492e88a84ccc6f2de85e110bc1766");
    /**
     * Alternative HMAC key. aesCfbDecrypt picks it when called with ps4 true, and connectSession
     * copies it into hmacKeyA for the "PS4" product.
     */
    public byte[] hmacKeyB = hexToBytes("209ceb0fbd551b76a769d9886a5a2afe");

    /**
     * Received UDP datagrams, indexed by controller and then by ring position. startUdpListener
     * replaces a controller's row with 40 fresh slots, and connectSession reads slots 0 and 1 to
     * parse the handshake replies.
     */
    public byte[][][] receivedPackets = new byte[20][40][20];
    /**
     * Next ring slot that the listener thread writes. connectSession sets it to 0 just before each
     * UDP send and then polls until it changes. That polling is how a reply is detected, so the
     * reset must come before the send.
     */
    public int packetIndex=0;
    /**
     * Counter that nextCounterBytes consumes, one value per AES-CFB call. connectSession resets it
     * to 0, 2 or 3 just before particular calls. Every call made after a reset gets the next
     * value, so the order of the encrypt and decrypt calls decides which counter each message
     * uses.
     */
    public Long sequence=0L;

    /**
     * Builds length/16 blocks of 16 bytes. Each block is the first 16 bytes of seed with byte 0
     * replaced by a running counter that starts at seed[0]. Example with seed[0] = 0xFE: the
     * blocks begin FE, FF, 00, 01, and so on, because the byte cast wraps. Any tail when length is
     * not a multiple of 16 stays zero. Seed must hold at least 16 bytes, or the arraycopy throws.
     */
    private byte[] buildKeyStream(byte[] seed, int length) {
        byte[] stream = new byte[length];
        int counter = seed[0] & 0xFF;
        byte[] block = new byte[16];
        System.arraycopy(seed, 0, block, 0, 16);
        int pos = 0;
        for (int i = 0; i < length / 16; i++) {
            block[0] = (byte) counter;
            System.arraycopy(block, 0, stream, pos, 16);
            counter++;
            pos += 16;
        }
        return stream;
    }

    /**
     * Turns an encoded secp256k1 point, as found in the console's UDP reply, into a JCA PublicKey
     * for the ECDH step. The SpongyCastle named-curve parameters are wrapped in an
     * ECNamedCurveSpec so that the standard ECPublicKeySpec accepts them. Both KeyFactory lookups
     * go through the "SC" provider, which must be registered, otherwise NoSuchProviderException is
     * thrown.
     */
    private static PublicKey decodePublicKey(byte[] pubKeyBytes)
            throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("EC", "SC");
        org.spongycastle.jce.spec.ECParameterSpec ecSpec1 = ECNamedCurveTable.getParameterSpec("secp256k1");
        java.security.spec.ECParameterSpec ecSpec2 = new ECNamedCurveSpec("secp256k1", ecSpec1.getCurve(),
                ecSpec1.getG(), ecSpec1.getN());
        ECPoint point = ECPointUtil.decodePoint(ecSpec2.getCurve(), pubKeyBytes);
        ECPublicKeySpec publicKeySpec = new ECPublicKeySpec(point, ecSpec2);
        return keyFactory.generatePublic(publicKeySpec);
    }

    /**
     * Computes a truncated AES-GCM tag over the whole packet and writes it into the packet itself.
     * Nothing is encrypted: data is fed in only as AAD, so doFinal returns just the 16-byte tag.
     * Its first 4 bytes replace data[offset..offset+3] in place, and the tag covers whatever bytes
     * sat there before, normally zeros. The method returns the same array it was given, or null if
     * any cipher step fails.
     */
    public byte[] gcmStamp(byte[] data, byte[] key, byte[] iv, int offset) {
        byte[] gcmResult;
        byte[] gcmStamp = null;
        try {
            Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            // The tag length is 128 bits, so doFinal yields a 16-byte result. The iv argument is
            // used as the GCM nonce, whatever its length.
            GCMParameterSpec gcmSpec = new GCMParameterSpec(128, iv);
            gcm.init(Cipher.ENCRYPT_MODE, keySpec, gcmSpec);
            // With no plaintext passed to doFinal, the whole data array counts only as
            // authenticated data.
            gcm.updateAAD(data);
            gcmResult = gcm.doFinal();
            gcmStamp = new byte[4];
            System.arraycopy(gcmResult, 0, gcmStamp, 0, gcmStamp.length);
            // This overwrites caller-visible bytes. offset + 4 must not exceed data.length, or
            // arraycopy throws.
            System.arraycopy(gcmStamp, 0, data, offset, gcmStamp.length);
            return data;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts a background thread that reads datagrams from MyAV.udpDataSockets[controller] into
     * receivedPackets[controller]. Each datagram is trimmed to its real length and stored at
     * packetIndex, which then advances. The thread stops when NetworkState.pendingCount becomes 1
     * or the socket slot is set to null. Closing the socket makes receive throw; that exception is
     * caught, and the loop then re-checks its exit condition.
     */
    public void startUdpListener(final Activity mainActivity, Context baseContext, int controller, InetAddress ip) {
        new Thread() {
            byte[] b;

            @Override
            public void run() {
                // A fresh row here keeps packets from an earlier session on this controller from
                // being read as replies to this one.
                receivedPackets[controller] = new byte[40][20];
                while (NetworkState.pendingCount != 1 && MyAV.udpDataSockets[controller] != null) {
                    try {
                        b = new byte[2048];
                        // For receive, the address and port on the packet are ignored; getLength
                        // then reports the real size of each datagram. Datagrams longer than 2048
                        // bytes are truncated.
                        DatagramPacket dp = new DatagramPacket(b, 2048, null, 9296);
                        if (MyAV.udpDataSockets[controller] != null) {
                            MyAV.udpDataSockets[controller].receive(dp);
                            int packetLength = dp.getLength();
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            // Copying through the stream gives an array exactly packetLength long.
                            // Later length checks, such as the 61-byte test, depend on that.
                            outputStream.write(b, 0, packetLength);
                            byte[] b2 = outputStream.toByteArray();
                            receivedPackets[controller][packetIndex] = b2;
                            packetIndex++;
                            // Slots 0 to 10 form the ring. The handshake only ever reads slots 0
                            // and 1, because packetIndex is reset before each send.
                            if (packetIndex == 11)
                                packetIndex = 0;
                        } else
                            break;
                    } catch (UnknownHostException | SocketException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                System.out.println("PS5===ps UDP listener ending==");
            }
        }.start();
    }

    /**
     * Runs the whole remote-play session for one controller and blocks the calling thread until
     * the session ends. Stored pairing info in productTable[controller][38] is split on '-'. Part
     * 2 is the registration key as hex, and part 3 is the hex bytes kc. Without that info a
     * pairing view is shown instead. Otherwise the method does an HTTP init and ctrl exchange on
     * TCP 9295, a three-step UDP handshake on 9296 ending in ECDH, a keep-alive loop, and
     * teardown.
     */
    public void connectSession(final ComponentActivity mainActivity, final Context baseContext, final String ip, final int controller) {
        int ctr=0;
        String platform;
        String infoString = MyAV.productTable[controller][38];
        String[]  infoStringSplit=null;
        if(infoString!=null)
            infoStringSplit=infoString.split("-");
        // Two cases lead to a view instead of a connection. When the info is missing entirely, the
        // auth view is shown. When the info has fewer than four dash-separated parts, the PIN
        // pairing view is shown. Both cases wait one second and then re-check only for null.
        if (MyAV.productTable[controller][38] == null || (infoStringSplit != null && infoStringSplit.length < 4)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (MyAV.productTable[controller][38] == null) {
                new PsoAuthView().showAuthView(mainActivity, baseContext, controller);
            } else {
                new PinPairView().showPinPairView(mainActivity, baseContext, controller);
            }
        } else {
            boolean ps4 = false;
            // The swap writes instance fields, so this RemotePlaySession keeps using the PS4
            // tables and key for every later call too.
            if (MyAV.productTable[controller][1] != null && MyAV.productTable[controller][1].equals("PS4")) {
                ps4 = true;
                tableA = tableB;
                tableC = tableD;
                hmacKeyA = hmacKeyB;
                platform = "ps4";
            } else
                platform = "ps5";
            // regKey must be a hex string. It is sent as-is in RP-RegistKey, and is also
            // hex-decoded, with 16 zero digits appended, for RP-Auth.
            String regKey = infoStringSplit[2];
            // kc must decode to at least 16 bytes, since the key2 loop reads kc[0] to kc[15].
            byte[] kc=hexToBytes(infoStringSplit[3]);
            // There is no timeout here. It waits in 300 ms steps until the power state in field 19
            // is known, pendingCount drops to 3 or below, or another call has started connecting.
            while (NetworkState.pendingCount > 3 && MyAV.productTable[controller][19] == null&&!connecting[controller]) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The handshake only starts when field 19 is exactly "PWON". connecting is set before
            // the try so that the finally block always clears it again.
            if(!connecting[controller]) {
                if (MyAV.productTable[controller][19] != null && MyAV.productTable[controller][19].equals("PWON")) {
                    connecting[controller]=true;
                    try {
                    // The same pendingCount > 3 test gates every later wait. A value of 1 is what
                    // ends the listener and keep-alive loops.
                    if (NetworkState.pendingCount > 3) {
                        // The TCP connection and its reader are rebuilt before the init request,
                        // so the reply lands in fresh per-controller buffers.
                        resetSocket(controller);
                        // Header keys must be the strings "0", "1", and so on with no gaps,
                        // because sendHttpRequest looks them up by index from 0 to size minus 1.
                        Map<String, List<String>> headerKeyMap = new HashMap<>();
                        List<String> values = new ArrayList<>();
                        values.add("user-agent");
                        values.add("remoteplay Windows");
                        headerKeyMap.put("" + 0, values);
                        values = new ArrayList<>();
                        values.add("RP-RegistKey");
                        values.add(regKey);
                        headerKeyMap.put("" + 1, values);
                        values = new ArrayList<>();
                        values.add("RP-Version");
                        if (ps4)
                            values.add("10.0");
                        else
                            values.add("1.0");
                        headerKeyMap.put("" + 2, values);
                        values = new ArrayList<>();
                        values.add("Content-Length");
                        values.add("0");
                        headerKeyMap.put("" + 3, values);
                        // Clearing the slot first means the poll below can only match the reply to
                        // this request.
                        NetworkState.pendingCommands[controller] = null;
                        String w = ip + ":9295";
                        sendHttpRequest(mainActivity, baseContext, controller, w, "/sie/" + platform + "/rp/sess/init", headerKeyMap);
                        int ctr1 = 0;
                        // Polls every 100 ms, up to 20 times, for a reply containing "RP-Nonce". A
                        // "403 Forbidden" reply closes the socket and forces the counter to 20,
                        // which ends the wait and fails the check below.
                        while ((NetworkState.pendingCommands[controller] == null || (NetworkState.pendingCommands[controller] != null && !NetworkState.pendingCommands[controller].contains("RP-Nonce"))) && ctr1 < 20) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            ctr1++;
                            if (NetworkState.pendingCommands[controller] != null && NetworkState.pendingCommands[controller].contains("403 Forbidden")) {
                                if (MyAV.tcpSockets != null && MyAV.tcpSockets[controller] != null) {
                                    try {
                                        MyAV.tcpSockets[controller].close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                ctr1 = 20;
                            }
                        }
                        // The attempt continues only if the nonce arrived within the first 18
                        // polls. For example, a reply seen on the fifth poll leaves ctr1 at 5 and
                        // passes, while the 403 path leaves it at 20 and fails.
                        if (ctr1 < 19 && NetworkState.pendingCommands[controller] != null) {
                            String pendingCommand = NetworkState.pendingCommands[controller];
                            // The regex captures the text after "RP-Nonce: " up to the carriage
                            // return that ends the header line.
                            String nonce = new RegexExtractor().extract("(?<=RP-Nonce: )(.*?(?=(\\x0D)))", pendingCommand);
                            if (nonce != null) {
                                byte[] nonceArr = new byte[5];
                                try {
                                    // The derivation below reads bytes 0 to 15 and byte 7 of the
                                    // result, so the nonce must decode to at least 16 bytes.
                                    nonceArr = Base64.decode(nonce);
                                } catch (Base64DecoderException e) {
                                    e.printStackTrace();
                                }
                                // derive the session key and IV from the nonce and the key tables
                                int kr = nonceArr[7] & 0xFF;
                                kr = kr >> 3;
                                kr = kr * 112;
                                byte[] key2 = new byte[16];
                                // Non-PS4: each key byte is (kc[i] + i + 24) truncated to a byte,
                                // XOR nonce[i], XOR the table byte. The & 0xFF binds to the table
                                // byte alone because & has higher precedence than ^. Example with
                                // kc[0]=0x10, nonce[0]=0x01 and table byte 0x00: 0x28 ^ 0x01 =
                                // 0x29. PS4: (table ^ kc[i]) + i + 33, truncated, then XOR
                                // nonce[i].
                                for (int kcr = 0; kcr < 16; kcr++) {
                                    if (!ps4)
                                        key2[kcr] = (byte) ((byte) ((kc[kcr] & 0xFF) + kcr + 24) ^ (byte) (nonceArr[kcr] & 0xFF) ^ tableC[kr + kcr]&0xFF);
                                    else
                                        key2[kcr] = (byte) (((byte) (tableC[kr + kcr] ^ kc[kcr]) + kcr + 33) ^ (byte) (nonceArr[kcr] & 0xFF));
                                }
                                // The IV uses the same offset formula, driven by nonce[0] instead
                                // of nonce[7].
                                kr = nonceArr[0] & 0xFF;
                                kr = kr >> 3;
                                kr = kr * 112;
                                byte[] iv2 = new byte[16];
                                // Subtraction binds tighter than ^, so each byte is table XOR
                                // (nonce[i] - 45 - i) for non-PS4, or table XOR (nonce[i] + 54 +
                                // i) for PS4. The signed byte cast does not change the low 8 bits.
                                // Example: nonce 0x30 and table 0x00 at i=0 give 48 - 45 = 3, so
                                // 0x03.
                                for (int kcr = 0; kcr < 16; kcr++) {
                                    if (!ps4)
                                        iv2[kcr] = (byte) ((byte) (tableA[kr + kcr]&0xFF ^ (byte) (nonceArr[kcr] & 0xFF) - 45 - kcr));
                                    else
                                        iv2[kcr] = (byte) ((byte) (tableA[kr + kcr]&0xFF ^ (byte) (nonceArr[kcr]&0xFF) + 54 + kcr));
                                }
                                // A new TCP connection for the ctrl request. It uses the host
                                // stored in productTable[controller][3], not the ip argument, and
                                // restarts the reader for it.
                                try {
                                    MyAV.tcpSockets[controller].close();
                                    MyAV.tcpSockets[controller] = new Socket(MyAV.productTable[controller][3], 9295);
                                    MyAV.tcpSockets[controller].setKeepAlive(true);
                                    new ReaderStarter().start(controller, controller, 1024);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                String did = "0018000000070040008000000000000000000000000000000000000000000000";
                                byte[] didBytes = hexToBytes(did);
                                Map<String, List<String>> headerKeyMap2 = new HashMap<>();
                                // ctr starts at 0, so the eleven headers get the contiguous keys
                                // "0" to "10" that sendHttpRequest needs.
                                headerKeyMap2.put("" + ctr, headerPair("User-Agent", "remoteplay Windows"));
                                // Each aesCfbEncryptBase64 call takes the next counter from
                                // sequence. RP-Auth, RP-Did, RP-OSType, RP-StartBitrate and
                                // RP-StreamingType therefore use consecutive counters in this
                                // header order, and reordering these lines changes the
                                // ciphertexts. iv2 goes in as the HMAC input and key2 as the AES
                                // key.
                                headerKeyMap2.put("" + (++ctr), headerPair("RP-Auth", aesCfbEncryptBase64(iv2, key2, hexToBytes(regKey + "0000000000000000"))));
                                headerKeyMap2.put("" + (++ctr), headerPair("RP-Version", ps4 ? "10.0" : "1.0"));
                                headerKeyMap2.put("" + (++ctr), headerPair("RP-Did", aesCfbEncryptBase64(iv2, key2, didBytes)));
                                headerKeyMap2.put("" + (++ctr), headerPair("RP-ControllerType", "3"));
                                headerKeyMap2.put("" + (++ctr), headerPair("RP-ClientType", "11"));
                                headerKeyMap2.put("" + (++ctr), headerPair("RP-OSType", aesCfbEncryptBase64(iv2, key2, "Win10.0.0".getBytes())));
                                headerKeyMap2.put("" + (++ctr), headerPair("RP-ConPath", "1"));
                                headerKeyMap2.put("" + (++ctr), headerPair("RP-StartBitrate", aesCfbEncryptBase64(iv2, key2, new byte[4])));
                                headerKeyMap2.put("" + (++ctr), headerPair("RP-StreamingType", aesCfbEncryptBase64(iv2, key2, hexToBytes("01000000"))));
                                headerKeyMap2.put("" + (++ctr), headerPair("Content-Length", "0"));
                                // The reply is expected in NetworkState.messageBuilders, not in
                                // pendingCommands as in the init exchange.
                                sendHttpRequest(mainActivity, baseContext, controller, w, "/sie/" + platform + "/rp/sess/ctrl", headerKeyMap2);
                                ctr1 = 0;
                                // Waits up to 20 × 100 ms for "RP-Server-Type". Unlike the nonce
                                // wait, a timeout does not stop the code here; it falls through to
                                // the null check on the extracted value.
                                while ((NetworkState.messageBuilders[controller] == null || (NetworkState.messageBuilders[controller] != null && !NetworkState.messageBuilders[controller].toString().contains("RP-Server-Type"))) && ctr1 < 20) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    ctr1++;
                                }
                                String ctrl=NetworkState.messageBuilders[controller] == null ? "" : NetworkState.messageBuilders[controller].toString();
                                String serverType = new RegexExtractor().extract("(?<=RP-Server-Type: )(.*?(?=(\\x0D)))", ctrl);
                                if (serverType != null) {
                                    // The counter goes back to 0 before the server type is
                                    // decrypted, so that decryption uses counter value 0.
                                    sequence=0L;
                                    byte[] ctrlBytes = new byte[5];
                                    try {
                                        ctrlBytes = Base64.decode(serverType);
                                    } catch (Base64DecoderException e) {
                                        e.printStackTrace();
                                    }
                                    aesCfbDecrypt(iv2, key2, ctrlBytes,ps4);
                                    // Polls the TCP receive buffer every 200 ms, up to 20 times,
                                    // for the byte pattern g. A negative index is treated as not
                                    // found.
                                    int d = -1, attempt = 0;
                                    String gh = "0000004B0033";
                                    byte[] g = hexToBytes(gh);
                                    byte[] ttt = new byte[0];
                                    while (d < 0 && attempt < 20) {
                                        ttt = NetworkState.packetBuffers[controller].array();
                                        d = new KeyExchange().indexOf(ttt, g, 0);
                                        try {
                                            Thread.sleep(200);
                                        } catch (InterruptedException e1) {
                                            e1.printStackTrace();
                                        }
                                        attempt++;
                                    }
                                    // The 75 encrypted bytes start 8 bytes after the start of the
                                    // 6-byte pattern. For example, a match at index 100 copies
                                    // bytes 108 to 182.
                                    d+=8;
                                    byte[] ep = Arrays.copyOfRange(ttt, d, (d + 75));
                                    // The decrypt counter is fixed at 2, or 3 for PS4, rather than
                                    // taken from the calls so far. The decrypted 75 bytes are
                                    // later embedded unchanged in the large UDP key packet.
                                    long cc2=2L;
                                    if(ps4)
                                        cc2=3L;
                                    sequence=cc2;
                                    byte[] c = aesCfbDecrypt(iv2, key2, ep,ps4);
                                    TcpWriter tw = new TcpWriter();
                                    String hh = "0000000000050000";
                                    byte[] hu = hexToBytes(hh);
                                    // Fixed 8-byte TCP messages are sent on the control
                                    // connection. The non-PS4 path sends two extra ones right
                                    // after.
                                    tw.writeTcp(mainActivity, baseContext, hu, "9295", controller, 0);
                                    if (!ps4) {
                                        tw = new TcpWriter();
                                        hh = "0000000000300000";
                                        hu = hexToBytes(hh);
                                        tw.writeTcp(mainActivity, baseContext, hu, "9295", controller, 0);
                                        tw = new TcpWriter();
                                        hh = "0000000000310000";
                                        hu = hexToBytes(hh);
                                        tw.writeTcp(mainActivity, baseContext, hu, "9295", controller, 0);
                                    }
                                    // JSON game request. The PS4 variant below leaves out
                                    // adaptiveStreamMode, videoCodec and dynamicRange; both carry
                                    // the same handshakeKey.
                                    String yGameRequest="{\"sessionId\":\"sessionId4321\",\"streamResolutions\":[{\"resolution\":{\"width\":640,\"height\":360},\"maxFps\":30,\"score\":10}],\"network\":{\"bwKbpsSent\":2000,\"bwLoss\":0.001000,\"mtu\":1454,\"rtt\":4,\"ports\":[53,2053]},\"slotId\":1,\"appSpecification\":{\"minFps\":30,\"minBandwidth\":0,\"extTitleId\":\"ps3\",\"version\":1,\"timeLimit\":1,\"startTimeout\":100,\"afkTimeout\":100,\"afkTimeoutDisconnect\":100},\"konan\":{\"ps3AccessToken\":\"accessToken\",\"ps3RefreshToken\":\"refreshToken\"},\"requestGameSpecification\":{\"model\":\"bravia_tv\",\"platform\":\"android\",\"audioChannels\":\"5.1\",\"language\":\"sp\",\"acceptButton\":\"X\",\"connectedControllers\":[\"xinput\",\"ds3\",\"ds4\"],\"yuvCoefficient\":\"bt601\",\"videoEncoderProfile\":\"hw4.1\",\"audioEncoderProfile\":\"audio1\",\"adaptiveStreamMode\": \"resize\"},\"userProfile\":{\"onlineId\":\"psnId\",\"npId\":\"npId\",\"region\":\"US\",\"languagesUsed\":[\"en\",\"jp\"]},\"videoCodec\":\"hevc\",\"dynamicRange\":\"SDR\",\"handshakeKey\":\"" + "JDuOpRCArbFo/KdghGd+NQ==" + "\"}";
                                    if(ps4)
                                        yGameRequest="{\"sessionId\":\"sessionId4321\",\"streamResolutions\":[{\"resolution\":{\"width\":640,\"height\":360},\"maxFps\":30,\"score\":10}],\"network\":{\"bwKbpsSent\":2000,\"bwLoss\":0.001000,\"mtu\":1454,\"rtt\":4,\"ports\":[53,2053]},\"slotId\":1,\"appSpecification\":{\"minFps\":30,\"minBandwidth\":0,\"extTitleId\":\"ps3\",\"version\":1,\"timeLimit\":1,\"startTimeout\":100,\"afkTimeout\":100,\"afkTimeoutDisconnect\":100},\"konan\":{\"ps3AccessToken\":\"accessToken\",\"ps3RefreshToken\":\"refreshToken\"},\"requestGameSpecification\":{\"model\":\"bravia_tv\",\"platform\":\"android\",\"audioChannels\":\"5.1\",\"language\":\"sp\",\"acceptButton\":\"X\",\"connectedControllers\":[\"xinput\",\"ds3\",\"ds4\"],\"yuvCoefficient\":\"bt601\",\"videoEncoderProfile\":\"hw4.1\",\"audioEncoderProfile\":\"audio1\"},\"userProfile\":{\"onlineId\":\"psnId\",\"npId\":\"npId\",\"region\":\"US\",\"languagesUsed\":[\"en\",\"jp\"]},\"handshakeKey\":\"" + "JDuOpRCArbFo/KdghGd+NQ==" + "\"}";
                                    // Counter 0 again. The encryption below is the only call that
                                    // uses it before the next reset.
                                    sequence=0L;
                                    // Encrypting an all-zero buffer in CFB yields the chained
                                    // block outputs starting from the derived IV. XORing those
                                    // with the plaintext gives an OFB-style ciphertext, which is
                                    // not CFB ciphertext of the request. The extra trailing byte
                                    // stays zero in w2, so the last output byte is keystream only.
                                    byte[] z=aesCfbEncrypt(iv2, key2, new byte[yGameRequest.length() + 1]);
                                    byte[] w2=new byte[yGameRequest.length() + 1];

                                    // length() equals the byte count only while the JSON stays
                                    // ASCII. Non-ASCII text would make getBytes longer than w2 and
                                    // the arraycopy would throw.
                                    System.arraycopy(yGameRequest.getBytes(), 0, w2, 0, yGameRequest.length());
                                    z = xorInto(z,w2,z.length );
                                    yGameRequest = Base64.encode(z);

                                    // Fixed 16 bytes. It is used twice: as the HMAC key over the
                                    // local public point, and as bytes 3 to 18 of the input to the
                                    // session key derivation.
                                    String rand="243b8ea51080adb168fca76084677e35";
                                    byte[] random = hexToBytes(rand);
                                    sequence=0L;
                                    KeyPairGenerator kpg = null;
                                    KeyPair kp = null;
                                    try {
                                        // A fresh secp256k1 key pair from the "SC" provider is
                                        // generated for every session. Its private half is used
                                        // later in the ECDH agreement.
                                        kpg = KeyPairGenerator.getInstance("EC", "SC");
                                        ECGenParameterSpec ecGenParameterSpec;
                                        ecGenParameterSpec = new ECGenParameterSpec("secp256k1");

                                        kpg.initialize(ecGenParameterSpec);
                                        kp = kpg.generateKeyPair();
                                    } catch (NoSuchAlgorithmException e) {
                                        e.printStackTrace();
                                    } catch (InvalidAlgorithmParameterException e) {
                                        e.printStackTrace();
                                    } catch (NoSuchProviderException e) {
                                        e.printStackTrace();
                                    }
                                    // The X.509 encoding ends with the 65-byte uncompressed point
                                    // 0x04 || X || Y, so the last 65 bytes are the raw point that
                                    // is sent in the key packet.
                                    byte[] pub2 = kp.getPublic().getEncoded();
                                    pub2 = Arrays.copyOfRange(pub2, (pub2.length - 65), pub2.length);
                                    byte[] pub = new byte[65];
                                    System.arraycopy(pub2, 0 , pub, 0, pub2.length);

                                    // A 32-byte HMAC-SHA256 over the raw public point, keyed with
                                    // random. It is placed at the end of the key packet.
                                    byte[] hmac = hmac("hmacsha256", random, pub);
                                    InetAddress s = null;
                                    try {
                                        s = InetAddress.getByName(ip);
                                    } catch (UnknownHostException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // The local UDP port depends on the controller, for
                                        // example 45203 for controller 3. setReuseAddress must be
                                        // called before bind to have any effect, which is why the
                                        // socket is created unbound.
                                        MyAV.udpDataSockets[controller] = new DatagramSocket(null);
                                        MyAV.udpDataSockets[controller].setReuseAddress(true);
                                        MyAV.udpDataSockets[controller].bind(new InetSocketAddress(45200 + controller));
                                    } catch (SocketException e) {
                                        e.printStackTrace();
                                    }
                                    // The listener needs the socket slot to be non-null before it
                                    // starts, or its loop exits at once. The 100 ms pause gives it
                                    // time to reach receive before the first send.
                                    startUdpListener(mainActivity, baseContext, controller, s);
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // Single zero byte used as the first byte of every handshake
                                    // packet built with ByteBuffer below.
                                    byte ooo[] = new byte[1];
                                    String chosenMain = "3614832b";
                                    BigInteger chosen = new BigInteger(chosenMain, 16);
                                    // 0x3614832b has its top bit clear, so toByteArray gives
                                    // exactly 4 bytes with no sign byte. The same holds after the
                                    // later +1, which gives 0x3614832c.
                                    byte[] chosen2 = chosen.toByteArray();
                                    String fir = "00000000000000000000000000010000143614832b00019000006400643614832b";
                                    byte[] firm = hexToBytes(fir);
                                    // packetIndex is zeroed before the send. The poll below then
                                    // reads any increase as the reply, waiting up to 20 × 100 ms.
                                    packetIndex = 0;
                                    new PacketSender().sendPacket(mainActivity, baseContext, null, firm, "9296", "UDP", 999, controller, s);
                                    ctr1 = 0;
                                    while (packetIndex == 0 && NetworkState.pendingCount > 3 && ctr1 < 20) {
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        ctr1++;
                                    }
                                    // Exactly one reply must have arrived. Only 61 bytes are
                                    // required, although bytes up to 64 are read:
                                    // Arrays.copyOfRange pads with zeros past the end, so a
                                    // 61-byte reply gives an all-zero session5.
                                    if (packetIndex == 1 && receivedPackets[controller][0] != null && receivedPackets[controller][0].length >= 61) {
                                        byte[] firstUdp = receivedPackets[controller][0];
                                        // session1 is bytes 17 to 20 of the reply, session6 is
                                        // bytes 33 and 34, and session5 is bytes 61 to 64.
                                        // session1 is reused in every later packet.
                                        byte[] session1 = Arrays.copyOfRange(firstUdp, 17, 21);
                                        byte[] session5 = Arrays.copyOfRange(firstUdp, 61, 65);
                                        byte[] session6 = Arrays.copyOfRange(firstUdp, 33, 35);
                                        String secondUdpValue = "00FFFFFFFF00000000000000000a000024DDDD0000CCCCCCCCFFFFFFFF00019000FFFFFFFF3614832a00000000EEEEEEEE";
                                        byte[] secondUdp = hexToBytes(secondUdpValue);
                                        // The copies below overwrite fixed offsets of the
                                        // template: 1 and 25 and 33 with session1, 17 with
                                        // session6, 21 with chosen2, and 45 with session5.
                                        System.arraycopy(session1, 0, secondUdp, 1, session1.length);
                                        System.arraycopy(chosen2, 0, secondUdp, 21, chosen2.length);
                                        System.arraycopy(session1, 0, secondUdp, 25, session1.length);
                                        System.arraycopy(session1, 0, secondUdp, 33, session1.length);
                                        System.arraycopy(session5, 0, secondUdp, 45, session5.length);
                                        System.arraycopy(session6, 0, secondUdp, 17, session6.length);
                                        packetIndex = 0;
                                        new PacketSender().sendPacket(mainActivity, baseContext, null, secondUdp, "9296", "UDP", 999, controller, s);
                                        ctr1 = 0;
                                        while (packetIndex == 0 && NetworkState.pendingCount > 3 && ctr1 < 20) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            ctr1++;
                                        }
                                        if (packetIndex == 1) {
                                            // The buffer size is 219 fixed bytes plus the Base64
                                            // request: 1+4+12+4+8+4+1+75+3+8+65+2+32 = 219. If any
                                            // put below changes size, this constant must change
                                            // too, or the buffer overflows or leaves a zero tail.
                                            int keyPayloadLen=219+yGameRequest.length();
                                            // The length field is the total minus 13. For example,
                                            // a 1000-char request gives 1219 - 13 = 1206 = 0x4b6,
                                            // padded to "04b6", which becomes 2 bytes. Only
                                            // 3-digit values are padded, so values of two digits
                                            // or fewer, or five or more, change the packet size.
                                            String keyPayloadLenHex=Integer.toHexString(keyPayloadLen-13);
                                            if (keyPayloadLenHex.length()==3)
                                                keyPayloadLenHex="0"+keyPayloadLenHex;
                                            ByteBuffer b = ByteBuffer.allocate(keyPayloadLen);
                                            b.put(ooo);
                                            b.put(session1);
                                            b.put(hexToBytes("00000000000000000001"+keyPayloadLenHex));
                                            b.put(chosen2);
                                            b.put(hexToBytes("0001000000080012"));
                                            if(ps4)
                                                b.put(hexToBytes("980a0809"));
                                            else
                                                b.put(hexToBytes("f80a080c"));
                                            b.put(hexToBytes("12"));
                                            // c is the 75-byte result decrypted from the TCP
                                            // buffer earlier; it must be exactly 75 bytes to fit
                                            // the size above.
                                            b.put(c);
                                            if(ps4)
                                                b.put(hexToBytes("1adc08"));
                                            else
                                                b.put(hexToBytes("1abc09"));
                                            b.put(yGameRequest.getBytes());
                                            b.put(hexToBytes("2204000000002a41"));
                                            b.put(pub);
                                            b.put(hexToBytes("3220"));
                                            b.put(hmac);
                                            byte[] s2 = b.array();
                                            packetIndex = 0;
                                            // Resetting packetIndex before sending lets the wait
                                            // below count the replies to the key packet.
                                            new PacketSender().sendPacket(mainActivity, baseContext, null, s2, "9296", "UDP", 999, controller, s);

                                        }
                                        ctr1 = 0;
                                        // Waits up to 20 × 100 ms while packetIndex is 2 or less.
                                        // Continuing then requires at least two replies, and slot
                                        // 1 is parsed as the key reply.
                                        while (packetIndex <= 2 && NetworkState.pendingCount != 1 && ctr1 < 20) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            ctr1++;
                                        }
                                        if (packetIndex >= 2) {
                                            byte[] reply = receivedPackets[controller][1];
                                            String p = "3a00";
                                            byte[] src = hexToBytes(p);
                                            // A match at index 0 is rejected along with not found,
                                            // because the checks below require a strictly positive
                                            // position.
                                            int srcPosition = new KeyExchange().indexOf(reply, src, 0);
                                            // The byte 3 past the match is the length of the
                                            // console's public key. The check requires the key, 2
                                            // more bytes, and a 32-byte field after it to fit.
                                            // Example: match at 40 with length 65 means the key is
                                            // at 44..108, the field at 111..142, and the reply
                                            // must be at least 40+65+6+32 = 143 bytes.
                                            int replyPubLen = (srcPosition > 0 && srcPosition + 3 < reply.length) ? (reply[srcPosition + 3] & 0xFF) : 0;
                                            if (srcPosition > 0 && srcPosition + 3 < reply.length
                                                    && (long) srcPosition + replyPubLen + 6 + 32 <= reply.length) {
                                                int skip = 0, pubLen = reply[srcPosition + 3 + skip] & 0xFF;
                                                byte[] pubkey = new byte[pubLen];
                                                System.arraycopy(reply, srcPosition + 3 + skip + 1, pubkey, 0, pubkey.length);
                                                skip += pubLen + 2;
                                                byte[] sidln = new byte[32];
                                                System.arraycopy(reply, srcPosition + 3 + skip + 1, sidln, 0, sidln.length);
                                                cipherKeys[controller] = new byte[256];
                                                sessionIvs[controller] = new byte[16];
                                                try {
                                                    // Standard ECDH between the local private key and
                                                    // the console's point gives the shared secret that
                                                    // keys all session material.
                                                    KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
                                                    PublicKey rempub = decodePublicKey(pubkey);
                                                    keyAgreement.init(kp.getPrivate());
                                                    keyAgreement.doPhase(rempub, true);
                                                    byte[] secret = keyAgreement.generateSecret();
                                                    // The 21-byte derivation input is [1, 2, 0], then
                                                    // random in bytes 3 to 18, then [1, 0]. HMAC-SHA256
                                                    // keyed with the secret turns it into 32 bytes of
                                                    // key1.
                                                    byte[] keyb = new byte[21];
                                                    keyb[0] = 1;
                                                    keyb[1] = 2;
                                                    keyb[16 + 3] = 1;
                                                    System.arraycopy(random, 0, keyb, 3, 16);
                                                    byte[] key1 = hmac("hmacsha256", secret, keyb);
                                                    // The first 16 bytes of key1 become the AES session
                                                    // key and the last 16 become macKeys[controller].
                                                    byte[] sessionKey = new byte[16];
                                                    macKeys[controller] = new byte[16];
                                                    System.arraycopy(key1, 0, sessionKey, 0, 16);
                                                    System.arraycopy(key1, 16, macKeys[controller], 0, 16);
                                                    // SHA-256 of key1 is folded by XORing its two
                                                    // 16-byte halves. xorInto writes into keyb3 and
                                                    // returns it, so sessionIvs holds that array.
                                                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                                                    byte[] keyb2 = md.digest(key1);
                                                    byte[] keyb3 = new byte[16 * 1];
                                                    byte[] keyb4 = new byte[16 * 1];
                                                    System.arraycopy(keyb2, 0, keyb3, 0, 16);
                                                    System.arraycopy(keyb2, 16, keyb4, 0, 16);
                                                    sessionIvs[controller] = xorInto(keyb3, keyb4, 16);
                                                    // The 256-byte input is 16 blocks, each starting
                                                    // with macKeys[0] + i mod 256. Encrypting them with
                                                    // AES-ECB under the session key produces the
                                                    // per-controller cipherKeys. If a cipher step fails,
                                                    // the zeroed 256-byte array from earlier stays in
                                                    // place.
                                                    byte[] s16 = buildKeyStream(macKeys[controller], 256);
                                                    SecretKeySpec keySpec = new SecretKeySpec(sessionKey, "AES");
                                                    try {
                                                        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                                                        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
                                                        cipherKeys[controller] = cipher.doFinal(s16);
                                                    } catch (NoSuchPaddingException e) {
                                                        e.printStackTrace();
                                                    } catch (BadPaddingException e) {
                                                        e.printStackTrace();
                                                    } catch (IllegalBlockSizeException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // 29 bytes: 1 + 4 + 12 + 4 + 8. The stamp offset
                                                    // works out to 1 + 2 + 2 = 5, because it uses half
                                                    // of session1's length.
                                                    ByteBuffer b2 = ByteBuffer.allocate(21 + 8);
                                                    b2.put(ooo);
                                                    b2.put(session1);
                                                    b2.put(hexToBytes("000000000000000003000010"));
                                                    b2.put(session1);
                                                    b2.put(hexToBytes("0001900000000000"));
                                                    gcmStamp(b2.array(), sessionIvs[controller], macKeys[controller], 1 + (session1.length / 2) + 2);
                                                    byte[] udpStartRequest = hexToBytes("050000000000000000000000000000");
                                                    // The 15-byte packet gets its tag at offset 1 + 4 +
                                                    // 2 = 7, so bytes 7 to 10 are replaced and the tag
                                                    // covers the zeros that were there. sessionIvs is
                                                    // passed as the AES key and macKeys as the GCM
                                                    // nonce.
                                                    udpStartRequest = gcmStamp(udpStartRequest, sessionIvs[controller], macKeys[controller], 1 + session1.length + 2);
                                                    new PacketSender().sendPacket(mainActivity, baseContext, null, udpStartRequest, "9296", "UDP", 999, controller, s);
                                                    chosen = chosen.add(new BigInteger("1"));
                                                    chosen2 = chosen.toByteArray();
                                                    // 28 bytes: 1 + 4 + 12 + 4 for chosen+1, + 7. Like
                                                    // the 29-byte packet, it is stamped at offset 5.
                                                    byte[] udpSignal = ByteBuffer.allocate(20 + 8).put(ooo).put(session1).put(hexToBytes("00000000000000000001000f")).put(chosen2).put(hexToBytes("0009000000080e")).array();
                                                    udpSignal = gcmStamp(udpSignal, sessionIvs[controller], macKeys[controller], 1 + (session1.length / 2) + 2);
                                                    System.out.println("PS5===UDP CONNECTED");
                                                    new PacketSender().sendPacket(mainActivity, baseContext, null, udpSignal, "9296", "UDP", 999, controller, s);
                                                    // A non-null slot marks the session as live. The
                                                    // keep-alive loop below runs until some code sets it
                                                    // back to null.
                                                    sessionIds[controller] = 0L;
                                                    TcpWriter tcpWriter = new TcpWriter();
                                                    tcpWriter.writeTcp(mainActivity, baseContext, hexToBytes("0000000001fe0000"), "9295", controller, 0);
                                                    ctr1 = 0;
                                                    // keep the session alive until it is stopped or the console powers off
                                                    while (sessionIds[controller] != null && NetworkState.pendingCount != 1 && (MyAV.productTable[controller][19] != null&&!MyAV.productTable[controller][19].contains("PWOFF"))) {
                                                        if (ctr1 == 10) {
                                                            new PacketSender().sendPacket(mainActivity, baseContext, null, udpStartRequest, "9296", "UDP", 999, controller, s);
                                                            try {
                                                                Thread.sleep(50);
                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                            }
                                                            new TcpWriter().writeTcp(mainActivity, baseContext, hexToBytes("0000000001fe0000"), "9295", controller, 0);
                                                            ctr1 = 0;
                                                        } else {
                                                            try {
                                                                Thread.sleep(200);
                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                            }
                                                            ctr1++;
                                                        }
                                                    }
                                                    System.out.println("PS5===CLOSING PS SOCKETS");
                                                    // Clearing the slot first marks the session as over
                                                    // before the sockets are torn down.
                                                    sessionIds[controller] = null;
                                                    if (MyAV.tcpSockets != null && MyAV.tcpSockets[controller] != null) {
                                                        tcpWriter = new TcpWriter();
                                                        tcpWriter.writeTcp(mainActivity, baseContext, hexToBytes("0000000000090000"), "9295", controller, 0);
                                                        try {
                                                            if (MyAV.tcpSockets != null && MyAV.tcpSockets[controller] != null) {
                                                                // With linger set to 0, close resets the TCP
                                                                // connection instead of doing an orderly close, so
                                                                // no data is left pending on the socket.
                                                                MyAV.tcpSockets[controller].setSoLinger(true, 0);
                                                                MyAV.tcpSockets[controller].shutdownInput();
                                                                MyAV.tcpSockets[controller].shutdownOutput();
                                                                MyAV.tcpSockets[controller].close();
                                                            }
                                                            MyAV.tcpSockets[controller] = null;
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    if (MyAV.udpDataSockets != null && MyAV.udpDataSockets[controller] != null) {
                                                        // Closing the UDP socket and nulling its slot is
                                                        // what ends the listener thread, whose loop checks
                                                        // for null.
                                                        MyAV.udpDataSockets[controller].close();
                                                        MyAV.udpDataSockets[controller] = null;
                                                    }
                                                } catch (NoSuchAlgorithmException e) {
                                                    e.printStackTrace();
                                                } catch (InvalidKeySpecException e) {
                                                    e.printStackTrace();
                                                }catch (InvalidKeyException e) {
                                                    e.printStackTrace();
                                                } catch (NoSuchProviderException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    } finally {
                        // The finally block clears the flag even when the handshake fails or
                        // throws, so a later call for this controller can try again.
                        System.out.println("PS5===PSCONNECT ENDING");
                        connecting[controller] = false;
                    }
                }
            }
        }
    }

    /**
     * Builds a bare HTTP/1.1 GET with the Host header set to ip. The headers are added in key
     * order "0" to size minus 1, each as "name: value" from a two-element list. A blank line ends
     * the request, which goes out through TcpWriter on the 9295 connection. With null headers
     * nothing is sent at all, and a missing index key throws a NullPointerException.
     */
    public void sendHttpRequest(final ComponentActivity mainActivity, Context baseContext, final int controller, final String ip, String tcpTestPath, Map<String, List<String>> headers) {
        String output = "GET " + tcpTestPath + " HTTP/1.1\r\nHost: " + ip + "\r\n";
        if (headers != null) {
            int mapSize = headers.size();
            for (int i = 0; i < mapSize; i++)
                output = output + headers.get("" + i).get(0) + ": " + headers.get("" + i).get(1) + "\r\n";
            output = output + "\r\n";
            TcpWriter w = new TcpWriter();
            w.writeTcp(mainActivity, baseContext, output.getBytes(), "9295", controller, 0);
        }
    }

    /**
     * Returns the MAC of data under key, or null if the algorithm or key is rejected. The same
     * name is used for the Mac lookup and the key spec. JCA algorithm lookup ignores case, so
     * "hmacsha256" resolves to HmacSHA256 and gives 32 bytes.
     */
    public byte[] hmac(String algorithm, byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            mac.update(data);
            return mac.doFinal();
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Two-element [name, value] list, read by index 0 and 1 in sendHttpRequest.
     */
    public List<String> headerPair(String one, String two) {
        List<String> out = new ArrayList<>();
        out.add(one);
        out.add(two);
        return out;
    }

    /**
     * Replaces the controller's TCP connection with a new one to the host in
     * productTable[controller][3] on port 9295. It starts a reader for the new socket and allows
     * 300 ms before connecting and 400 ms after. An IOException is only printed, so the slot can
     * be left holding the closed socket.
     */
    public void resetSocket(int controller) {
        try {
            if (MyAV.tcpSockets != null&&MyAV.tcpSockets[controller]!=null)
                MyAV.tcpSockets[controller].close();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MyAV.tcpSockets[controller] = new Socket(MyAV.productTable[controller][3], 9295);
            MyAV.tcpSockets[controller].setKeepAlive(true);
            new ReaderStarter().start(controller, controller, 1024);
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the current sequence as 8 big-endian bytes and then advances it. For example,
     * sequence 2 gives 00 00 00 00 00 00 00 02 and leaves sequence at 3. All three AES-CFB methods
     * share this counter.
     */
    public byte[] nextCounterBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.order(ByteOrder.BIG_ENDIAN); // for big-endian
        buffer.putLong(sequence);
        sequence = sequence + 1;
        byte[] byteArray = buffer.array();
        return byteArray;
    }

    /**
     * AES-CFB decryption with key2 as the AES key. The IV is the first 16 bytes of
     * RemoteSession.computeHmac, given the selected MAC key, the key argument and the next counter
     * value, so each call advances sequence. On any cipher failure the preallocated 16 zero bytes
     * are returned instead of plaintext.
     */
    public byte[] aesCfbDecrypt(byte[] key, byte[] key2, byte[] data,boolean ps4) {
        SecretKeySpec key3;
        // The ps4 flag picks hmacKeyB; otherwise hmacKeyA is used, which already equals hmacKeyB
        // once the PS4 branch has run on this instance.
        byte mac_key[]=hmacKeyA;
        if(ps4)
            mac_key=hmacKeyB;
        byte[] data2 = new byte[16];
        byte[] hash =new RemoteSession().computeHmac("hmacsha256", mac_key, key, nextCounterBytes());
        byte[] h2 = Arrays.copyOfRange(hash, 0, 16);
        key3 = new SecretKeySpec(key2, "AES");
        Cipher cipher = null;
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(h2);

            cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key3, ivParameterSpec);
            data2 = cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return data2;
    }

    /**
     * Same IV derivation as aesCfbDecrypt, but always keyed with hmacKeyA, and it encrypts.
     * Because NoPadding CFB acts as a stream mode, the output is the same length as data. On
     * failure the 16 zero bytes are returned.
     */
    public byte[] aesCfbEncrypt(byte[] key, byte[] key2, byte[] data) {
        SecretKeySpec key3;
        byte[] data2 = new byte[16];
        byte[] hash = new RemoteSession().computeHmac("hmacsha256", hmacKeyA, key, nextCounterBytes());
        byte[] h2 = Arrays.copyOfRange(hash, 0, 16);
        key3 = new SecretKeySpec(key2, "AES");
        Cipher cipher = null;
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(h2);

            cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key3, ivParameterSpec);
            data2 = cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return data2;
    }

    /**
     * Same as aesCfbEncrypt, but returns the ciphertext as Base64 text for use as an HTTP header
     * value. It also uses one counter value per call.
     */
    public String aesCfbEncryptBase64(byte[] key, byte[] key2, byte[] data) {
        SecretKeySpec key3;
        byte[] data2 = new byte[16];
        byte[] hash = new RemoteSession().computeHmac("hmacsha256", hmacKeyA, key, nextCounterBytes());
        byte[] h2 = Arrays.copyOfRange(hash,0,16);
        key3 = new SecretKeySpec(key2, "AES");
        Cipher cipher = null;
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(h2);

            cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key3, ivParameterSpec);
            data2 = cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return Base64.encode(data2);
    }

    /**
     * XORs the first size bytes of X2 into X1 in place and returns X1 itself, not a copy. size
     * must not exceed either length.
     */
    public byte[] xorInto(byte[] X1, byte[] X2, int size) {
        for (int i = 0; i < size; i++)
            X1[i] = (byte) (X1[i] ^ X2[i]);
        return X1;
    }
}
